/*
 * Stand-in for Unity Ads: a fetch is answered later on the main thread, filled unless a test
 * called setFill(false); a shown video plays through and is used up, then the next is fetched.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UnityAds {
    private static boolean sFill = true;
    private static boolean sReady;
    private static IUnityAdsListener sListener;

    public static void setFill(boolean fill) {
        sFill = fill;
    }

    public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
        sListener = listener;
        sReady = false;
        fetch();
    }

    private static void fetch() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sReady = sFill;
                if (sReady) {
                    sListener.onFetchCompleted();
                } else {
                    sListener.onFetchFailed();
                }
            }
        });
    }

    public static boolean canShow() {
        return sReady;
    }

    public static boolean canShowAds() {
        return sReady;
    }

    public static boolean show() {
        if (!sReady) {
            return false;
        }
        sReady = false;
        Log.i("UnityAds", "video shown");
        sListener.onShow();
        sListener.onVideoStarted();
        sListener.onVideoCompleted("video", false);
        sListener.onHide();
        fetch();
        return true;
    }

    public static void changeActivity(Activity activity) {
    }
}
