/*
 * Stand-in for the Chartboost SDK: a cache request is answered later on the main thread, filled
 * unless a test called setFill(false); a shown interstitial or rewarded video closes at once and
 * is used up.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final String TAG = "Chartboost";
    private static boolean sFill = true;
    private static final Set<String> sInterstitials = new HashSet<String>();
    private static final Set<String> sRewardedVideos = new HashSet<String>();

    public static void setFill(boolean fill) {
        sFill = fill;
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sInterstitials.clear();
        sRewardedVideos.clear();
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /** True when it closed an ad on screen; a shown ad here has closed already. */
    public static boolean onBackPressed() {
        return false;
    }

    private static void cache(final Set<String> cached, final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sFill) {
                    cached.add(location);
                }
            }
        });
    }

    public static void cacheInterstitial(String location) {
        cache(sInterstitials, location);
    }

    public static boolean hasInterstitial(String location) {
        return sInterstitials.contains(location);
    }

    public static void showInterstitial(String location) {
        if (sInterstitials.remove(location)) {
            Log.i(TAG, "interstitial shown: " + location);
        }
    }

    public static void cacheRewardedVideo(String location) {
        cache(sRewardedVideos, location);
    }

    public static boolean hasRewardedVideo(String location) {
        return sRewardedVideos.contains(location);
    }

    public static void showRewardedVideo(String location) {
        if (sRewardedVideos.remove(location)) {
            Log.i(TAG, "rewarded video shown: " + location);
        }
    }
}
