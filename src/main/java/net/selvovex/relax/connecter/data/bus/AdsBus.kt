/*
 * Defines an open hierarchy of ad event classes, with Ads at the root and Rewarded and
 * Interstitial branches below it. A consumer can match a whole branch with one type check.
 * Instances hold only their constructor values and have no behavior.
 */
package net.selvovex.relax.connecter.data.bus

object AdsBus {
    open class Ads
    /**
     * Declared before Rewarded but still a subclass of it, so Rewarded checks match it;
     * showUnlockTheme defaults to false.
     */
    open class ShowRewardedAgreed(
        val showUseHint: Boolean,
        val count: Int,
        val showUnlockTheme: Boolean = false
    ) : Rewarded()

    open class Interstitial : Ads()

    open class Rewarded : Ads()

    open class RewardStart : Rewarded()

    open class RewardedOpened : Rewarded()

    open class RewardedLoaded : Rewarded()

    open class RewardedFailedToLoad(val title: String?, val content: String?) : Rewarded()

    // showUnlockTheme is accepted but not kept
    open class RewardedCanceled(
        val isSkipLevel: Boolean,
        val keysCount: Int,
        showUnlockTheme: Boolean
    ) : Rewarded()

    open class RewardedSuccess(
        val showUseHint: Boolean,
        val count: Int,
        val showUnlockTheme: Boolean,
        val canRetry: Boolean
    ) : Rewarded()

    open class RewardEnd(val wasRewarded: Boolean, val useHint: Boolean = false) : Rewarded()

    open class InterstitialOpened : Interstitial()

    open class InterstitialLoaded : Interstitial()

    open class InterstitialFailedToLoad : Interstitial()

    open class InterstitialClosed : Interstitial()

}
