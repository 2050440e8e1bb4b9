/*
 * Shows an AdMob banner at the top of an activity, inside a vertical LinearLayout laid over the
 * activity's content. initBanner creates the retry handler and must run before showBanner, because
 * a failed load posts to that handler. The first showBanner builds the container and the AdView
 * and starts a load, but the view is placed only when onAdLoaded fires. Later calls just re-place
 * the existing view. A failed load is retried after 30 seconds through RetryHandler while the
 * network is up, and destroy cancels any pending retry before destroying the view.
 */
package com.dratavik.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.dratavik.ma_explore.ADConfig;
import com.dratavik.ma_explore.MainActivity;

public class BarADAdmob implements IBarAD {
    private static final String TAG="BarADAdmob";
    /**
     * Fade duration in milliseconds used by animationADView.
     */
    private static final long ANI_DURATION=300;//ms
    private LinearLayout layout;
    private AdView mAdmobAdView;
    private RetryHandler mHandler;

    AdRequest MyAdRequest(){
    	return new AdRequest.Builder().build();
    }
    
    protected static final int AD_RETARY_LOAD = 0;
	@Override
	public void showBanner(final Activity context) {
		// After the first call the AdView already exists, so a banner hidden with hideBanner is
		// shown again by re-placing the same view rather than building a second one.
		if(mAdmobAdView != null){
			addADView();
		}else{
			layout=new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams paramsLayout = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			// addContentView adds the container on top of the activity's existing content instead
			// of replacing it.
			context.addContentView(layout, paramsLayout);

			// The view is created here but not added to the container; it is placed only after a
			// successful load.
			mAdmobAdView = new AdView(context);
			mAdmobAdView.setAdUnitId(ADConfig.ADMOB_BANNER_ID);
			mAdmobAdView.setAdSize(AdSize.BANNER);
			AdRequest adRequest = MyAdRequest();
			// Start loading the ad.
			mAdmobAdView.loadAd(adRequest);
			mAdmobAdView.setVisibility(View.VISIBLE);
			
			//set listener
			mAdmobAdView.setAdListener(new AdListener() {
				
				public void onAdLoaded() {
					Log.i(TAG, "AdView onAdLoaded");
					addADView();
				}
				
				public void onAdFailedToLoad(int errorcode) {
					Log.i(TAG, "AdView onAdFailedToLoad ");
					// Retries only while the network is available. Any queued retry is removed
					// before a new one is posted, so repeated failures leave at most one pending
					// reload.
					if( MainActivity.isNetAvilable(context)){
						Log.i(TAG, "AdView onAdFailedToLoad,wait 20 sec to retry");
				        mHandler.removeMessages(AD_RETARY_LOAD);
				        mHandler.sendEmptyMessageDelayed(AD_RETARY_LOAD, 30*1000);
					}else{
						Log.i(TAG, "AdView onAdFailedToLoad isNetAvilable: false");						
					}
				}
			});
		}
	}
    /**
     * Fades the banner out (alpha 1 to 0) when in is false, or in (alpha 0 to 1) when in is true,
     * over ANI_DURATION. It returns the animator already started, so a caller can attach
     * listeners.
     */
    protected ObjectAnimator animationADView(boolean in){
        ObjectAnimator oa=null;
        if( false == in ){
            oa=ObjectAnimator.ofFloat(mAdmobAdView,"alpha",1f,0f);
        }else{
            oa=ObjectAnimator.ofFloat(mAdmobAdView,"alpha",0f,1f);
        }
        oa.setDuration(ANI_DURATION);
        oa.start();
        return oa;
    }
    protected void addADView(){

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity=Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        mAdmobAdView.setVisibility(View.VISIBLE);
        // Clearing the container first detaches the AdView if it is already there. Repeated calls
        // therefore never add a view that still has a parent.
        layout.removeAllViews();
        layout.addView(mAdmobAdView, params);

        // The parent is the container the view was just added to.
        ViewGroup vg = (ViewGroup) mAdmobAdView.getParent();
        vg.bringChildToFront(mAdmobAdView);
    }
	@Override
	public void hideBanner(Activity context) {
        if(mAdmobAdView != null ){
            mAdmobAdView.setVisibility(View.GONE);
        }
	}

	@Override
	public void initBanner(Activity context) {
        mHandler= new RetryHandler();
	}

	@Override
	public void pause() {
		if(mAdmobAdView != null){
			mAdmobAdView.pause();
		}
	}

	@Override
	public void resume() {
		if(mAdmobAdView != null){
			mAdmobAdView.resume();
		}
	}

	@Override
	public void destroy() {
		// Removing the queued retry first keeps RetryHandler from calling loadAd on a destroyed
		// view.
		if(mHandler != null){
			mHandler.removeMessages(AD_RETARY_LOAD);
		}
		if(mAdmobAdView != null){
			mAdmobAdView.destroy();
		}
	}

    private class RetryHandler extends Handler {
        /**
         * Reloads the same AdView. Success reaches onAdLoaded, which places the view in the
         * container.
         */
        public void handleMessage(Message msg) {
            AdRequest adRequest = MyAdRequest();
			// Start loading the ad.
			mAdmobAdView.loadAd(adRequest);
        }
    };
}
