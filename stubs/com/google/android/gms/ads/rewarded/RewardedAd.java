// Stand-in for the Google Mobile Ads rewarded ad: load answers on the main thread (see
// AdsStandIn), show reports shown, reward, dismissed in the SDK's order.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdsStandIn;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        AdsStandIn.load(callback, new RewardedAd(adUnitId));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // The reward is fixed here at amount 1 of type reward, unlike the SDK, which reports the
        // reward set for the ad unit.
        RewardItem item = new RewardItem() {
            public int getAmount() {
                return 1;
            }

            public String getType() {
                return "reward";
            }
        };
        AdsStandIn.show(this, fullScreenContentCallback, () -> listener.onUserEarnedReward(item));
    }
}
