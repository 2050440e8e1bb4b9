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

    interface Answer {
        void answered(boolean filled);
    }

    /** Answers the load later on the main thread, then tells the listener set by that time. */
    void answer(final Answer answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer.answered(sFill);
            }
        });
    }

    static void tell(AdListener listener, boolean filled) {
        if (listener != null && filled) {
            listener.onAdLoaded();
        } else if (listener != null) {
            listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
