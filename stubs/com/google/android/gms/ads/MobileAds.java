// Stand-in for the Google Mobile Ads SDK entry point: initialization and app-wide settings are
// recorded in AdsStandIn; nothing goes to the network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
        AdsStandIn.initialized = true;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        AdsStandIn.requestConfiguration = configuration;
    }

    public static void setAppVolume(float volume) {
        AdsStandIn.appVolume = volume;
    }

    public static void setAppMuted(boolean muted) {
        AdsStandIn.appMuted = muted;
    }
}
