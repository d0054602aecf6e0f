// Stand-in for the Google Mobile Ads reward item: amount and type.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
