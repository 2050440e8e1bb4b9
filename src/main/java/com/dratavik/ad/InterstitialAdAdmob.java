/*
 * Wraps one AdMob interstitial that is kept preloaded. A load starts at init and again after each
 * close or show, and a failed load is retried after 30 seconds while the network is up. A show
 * request made before an ad is loaded is remembered in mNeedShow and carried out by onAdLoaded,
 * unless hideInterstitialAd clears it first.
 */
package com.dratavik.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dratavik.ma_explore.ADConfig;
import com.dratavik.ma_explore.MainActivity;

public class InterstitialAdAdmob implements IInterstitialAd {
    protected static final String TAG="InterstitialAdAdmob";
    protected static final boolean DEBUG=false;
    /**
     * Set when a show was requested but nothing was loaded; onAdLoaded shows the ad and clears the
     * flag.
     */
    private boolean mNeedShow=false;
    private InterstitialAd mInterstitialAd;
    private RetryHandler mHandler;//DONT REMOVE
    
    
	public InterstitialAdAdmob(Activity context){
		// Handler() binds to the constructing thread's Looper, so retries run on that thread.
		mHandler=new RetryHandler();
		mInterstitialAd = new InterstitialAd(context);
		mInterstitialAd.setAdUnitId(ADConfig.ADMOB_INTERSTITIAL_ID);
	}

	@Override
	public void initInterstitialAd(final Activity context) {	 
	    reqLoadAd();
	    mInterstitialAd.setAdListener(new AdListener(){
	        @Override
	        public void onAdLoaded() {
	            if(mNeedShow){
	            	mInterstitialAd.show();
	            	mNeedShow=false;
	            }
	        }

	        @Override
	        public void onAdFailedToLoad(int errorCode) {
	            if( MainActivity.isNetAvilable(context)){
	                mHandler.sendEmptyMessageDelayed(0, 30*1000);
	            }
	        }

	        @Override
	        public void onAdOpened() {
	            super.onAdOpened();
	        }

	        @Override
	        public void onAdClosed() {
	            super.onAdClosed();
				// A closed ad is used up, so loading the next one lets isReady turn true again.
				reqLoadAd();//next load ad
	        }
	    });
	}

	@Override
	public boolean isReady() {
		return mInterstitialAd.isLoaded();
	}

	@Override
	public void showInterstitialAd(Activity context) {
	    // The flag stays set only when nothing is loaded yet, so the load below will show the ad
	    // on arrival.
	    mNeedShow=true;
	    
	    if( mInterstitialAd.isLoaded() ){
	    	mNeedShow=false;
	        mInterstitialAd.show();
	    }	    
	    reqLoadAd();
	}
	
	/**
	 * Skips the request while an ad is loaded, so a ready ad is never replaced.
	 */
	void reqLoadAd(){
        if( !mInterstitialAd.isLoaded() ){
            AdRequest adRequest = new AdRequest.Builder().build();
            // Begin loading your interstitial.
            mInterstitialAd.loadAd(adRequest);
        }
	}
	
    
	@Override
	public void hideInterstitialAd(Activity context) {
		// Cancels a pending deferred show; an ad already on screen is not touched.
		mNeedShow = false;
	}

    @Override
    public void onBackPressed(Activity context) {
    }

	@Override
	public void onStart(Activity context) {
		
	}

	@Override
	public void onResume(Activity context) {
	}

	@Override
	public void onPause(Activity context) {
		
	}

	@Override
	public void onStop(Activity context) {
	}

	@Override
	public void onDestroy(Activity context) {
	}

    private class RetryHandler extends Handler{
        public void handleMessage(Message msg){
            reqLoadAd();
        }
    }
}
