/*
 * Stand-in for AdMob's AdRequest. A load is answered later on the main thread: loaded, or
 * ERROR_CODE_NO_FILL once a test called setFill(false).
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    private static boolean sFill = true;

    public static void setFill(boolean fill) {
        sFill = fill;
    }

    void answer(final AdListener listener, final Runnable onFill) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sFill) {
                    onFill.run();
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                } else if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
