// Stand-in for Google Mobile Ads (no registry here serves it): an ad size in dp, only kept.
package com.google.android.gms.ads;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
