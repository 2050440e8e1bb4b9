/* Stand-in for AdMob's banner AdView: once loaded it shows as a plain green bar of its size. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener mListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The ID is ignored and never checked, whereas AdMob's loadAd throws if it was not set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        request.answer(new AdRequest.Answer() {
            @Override
            public void answered(boolean filled) {
                if (filled) {
                    setBackgroundColor(0xFF2E7D32);
                }
                AdRequest.tell(mListener, filled);
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        mListener = null;
    }
}
