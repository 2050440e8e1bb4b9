/*
 * Forwards interstitial requests and activity lifecycle events to the static Chartboost SDK,
 * always using the "Default" location. initInterstitialAd starts the SDK, and onStart caches an
 * interstitial so that isReady can later report one.
 */
package com.dratavik.ad;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;

public class InterstitialAdChartBoost implements IInterstitialAd {

	public InterstitialAdChartBoost(){
	}
	@Override
	public void initInterstitialAd(final Activity context) {	    
	   Chartboost.startWithAppId(context, "YOUR_CHARTBOOST_APP_ID",  "YOUR_CHARTBOOST_APP_SIGNATURE");
	   Chartboost.onCreate(context);
	}

	@Override
	public boolean isReady() {
		// True only once an interstitial for "Default" has been cached, which onStart requests.
		return Chartboost.hasInterstitial("Default");
	}

	@Override
	public void showInterstitialAd(Activity context) {
		// Shows without checking isReady here; the manager checks readiness before calling.
		Chartboost.showInterstitial( "Default" );
	}
	
	@Override
	public void hideInterstitialAd(Activity context) {
	}

	@Override
	public void onStart(Activity context) {
		Chartboost.onStart(context);
		 // cache interstitial campaign
	     Chartboost.cacheInterstitial("Default");
	}

	@Override
	public void onResume(Activity context) {
		Chartboost.onResume(context);
	}

	@Override
	public void onPause(Activity context) {
	    Chartboost.onPause(context);
	}

	@Override
	public void onStop(Activity context) {
	    Chartboost.onStop(context);
	}

	@Override
	public void onDestroy(Activity context) {
	    Chartboost.onDestroy(context);
	}

	@Override
	public void onBackPressed(Activity context) {
	     // If an interstitial is on screen, close it.
	    Chartboost.onBackPressed();
	}
}
