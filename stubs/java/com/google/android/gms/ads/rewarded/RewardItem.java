// Stand-in for Google Mobile Ads' reward (never earned here).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
