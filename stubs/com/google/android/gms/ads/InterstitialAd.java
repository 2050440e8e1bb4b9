/*
 * Stand-in for AdMob's InterstitialAd: a loaded ad, once shown, opens and closes at once and is
 * used up.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private AdListener mListener;
    private boolean mLoaded;
    private String mAdUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        // The ID can be set again and is never checked, while AdMob throws on a second set or on
        // loading without it.
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        request.answer(new AdRequest.Answer() {
            @Override
            public void answered(boolean filled) {
                mLoaded = filled;
                AdRequest.tell(mListener, filled);
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (mLoaded) {
            mLoaded = false;
            Log.i("AdMob", "interstitial shown: " + mAdUnitId);
            mListener.onAdOpened();
            mListener.onAdClosed();
        }
    }
}
