// Stand-in for Google Mobile Ads (no registry here serves it): initialises nothing; hands out rewarded ads that never load.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new ad object on every call, so a listener set on one is not seen by another; the
        // Mobile Ads SDK hands out one shared instance.
        return new NoRewardedVideoAd();
    }

    /** Never loaded, never shown, never rewards. */
    private static final class NoRewardedVideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener listener;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            this.listener = listener;
        }

        /** The listener set at call time gets onRewardedVideoAdFailedToLoad, posted to the main looper. */
        @Override
        public void loadAd(String adUnitId, AdRequest request) {
            final RewardedVideoAdListener l = listener;
            if (l == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return false;
        }

        @Override
        public void show() {
        }
    }
}
