/*
 * Holds plain mutable counters and flags with fixed starting values and no methods, so callers
 * read and change the public fields directly.
 */
package net.selvovex.relax.connecter.ai

class AIThisSessionData {
    var levelsWithoutInternet = 0
    var thisSessionLastAction = 0
    var thisSessionTotalActions = 0
    var thisSessionLastCountWhenLevelInterstitial = 0
    var thisSessionRewardedFail = false
    var thisSessionRateUsTriedToShow = false
    var thisSessionTotalRewarded = 0
    var thisSessionTotalInterstitials = 0
    /**
     * Starts at the moment the object is constructed, not at zero.
     */
    var thisSessionLastInterstitialTimestamp = System.currentTimeMillis()
    var thisSessionLastActionWhenInterstitialShown = -1
    var thisSessionLastActionWhenExtraPopup = -10
}
