// Stand-in for Google Mobile Ads (no registry here serves it): shared base of the ad views; shows nothing, loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

abstract class NoAdView extends FrameLayout {
    /** Error code handed to onAdFailedToLoad: there is no ad to give (no fill). */
    static final int NO_FILL = 3;

    private AdListener listener;

    NoAdView(Context context) {
        super(context);
    }

    NoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Never loads anything: the listener set at call time gets onAdFailedToLoad, posted to the main looper. */
    public void loadAd(AdRequest request) {
        final AdListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onAdFailedToLoad(NO_FILL);
            }
        });
    }
}
