// Stand-in for the Google Mobile Ads AdMob adapter: only its class is used, as the key of an ad
// request's network extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
