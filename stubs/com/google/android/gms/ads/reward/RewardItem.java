// Stand-in for Google Mobile Ads (no registry here serves it): a reward; none is ever given, and the app reads nothing from it.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
