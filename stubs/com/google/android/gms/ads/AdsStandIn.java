// Stand-in state of the Google Mobile Ads SDK (see MobileAds): what the app set and requested,
// kept in memory for the process so that a test can read it or steer the fill.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdsStandIn {
    public static volatile boolean initialized;
    public static volatile RequestConfiguration requestConfiguration;
    public static volatile float appVolume = 1f;
    public static volatile boolean appMuted;
    /** False: every load fails with no fill. */
    public static volatile boolean fill = true;
    /** False: the user closes a rewarded ad before earning the reward. */
    public static volatile boolean earnReward = true;
    /** True: a full-screen ad fails to show. */
    public static volatile boolean showFails;
    public static final List<AdRequest> bannerRequests = new CopyOnWriteArrayList<>();
    /** Full-screen ads shown, in order. */
    public static final List<Object> shownAds = new CopyOnWriteArrayList<>();

    private AdsStandIn() {
    }

    public static void reset() {
        initialized = false;
        requestConfiguration = null;
        appVolume = 1f;
        appMuted = false;
        fill = true;
        earnReward = true;
        showFails = false;
        bannerRequests.clear();
        shownAds.clear();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Answers a load later on the main thread, as the SDK does. */
    public static <T> void load(AdLoadCallback<T> callback, T ad) {
        post(() -> {
            if (fill) callback.onAdLoaded(ad);
            else callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill."));
        });
    }

    /** Shows a full-screen ad: shown, then the reward (if any), then dismissed, each a main-loop turn; or fails to show. */
    public static void show(Object ad, FullScreenContentCallback callback, Runnable reward) {
        if (showFails) {
            post(() -> { if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError(0, "The ad could not be shown.")); });
            return;
        }
        shownAds.add(ad);
        post(() -> { if (callback != null) callback.onAdShowedFullScreenContent(); });
        if (reward != null && earnReward) post(reward);
        post(() -> { if (callback != null) callback.onAdDismissedFullScreenContent(); });
    }
}
