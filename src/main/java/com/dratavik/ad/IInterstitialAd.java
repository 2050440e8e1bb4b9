/*
 * Interstitial ad contract: set up on an activity, asked whether an ad is ready, shown or hidden,
 * and passed each activity lifecycle step and back press.
 */
package com.dratavik.ad;

import android.app.Activity;

public interface IInterstitialAd {
	void initInterstitialAd(Activity context);

	boolean isReady();

	void showInterstitialAd(Activity context);

	void hideInterstitialAd(Activity context);

	void onStart(Activity context);

	void onResume(Activity context);

	void onPause(Activity context);

	void onStop(Activity context);

	void onDestroy(Activity context);

	void onBackPressed(Activity context);
}
