// Stand-in for Google Mobile Ads (no registry here serves it): an ad request that carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    /** Error code handed to onAdFailedToLoad: there is no ad to give (no fill). */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
