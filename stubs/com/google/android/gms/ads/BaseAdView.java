// Stand-in for Google Mobile Ads (no registry here serves it): shared base of the ad views; shows nothing, loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

abstract class BaseAdView extends FrameLayout {
    private AdListener listener;

    BaseAdView(Context context) {
        super(context);
    }

    BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Never loads anything: the listener set at call time gets onAdFailedToLoad, posted to the main looper. */
    public void loadAd(AdRequest request) {
        // No ad size or ad unit id check is made here, unlike the Mobile Ads SDK, which throws
        // IllegalStateException when they are unset.
        final AdListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
