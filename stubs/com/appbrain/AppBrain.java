/* Stand-in for the AppBrain SDK: a shown interstitial is logged under "AppBrain" and closes at once. */
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class AppBrain {
    private static final AdService ADS = new AdService();

    public static void initApp(Context context) {
    }

    public static AdService getAds() {
        return ADS;
    }

    public static class AdService {
        public boolean showInterstitial(Context context) {
            Log.i("AppBrain", "interstitial shown");
            return true;
        }
    }
}
