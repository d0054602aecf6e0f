/*
 * AIManager decides when to show interstitial ads and when to publish rate-us, remove-ads or
 * rewarded-promotion dialog events, using action counts, elapsed time and stored user data.
 * initListeners subscribes to ad and billing events on RxBus; those handlers pause or resume
 * background music and update the counters that the ad decisions read. Each user action comes in
 * through onLevelStartedAction or onOtherAction, which raise the session action count and call
 * newActionTriggered. That method either shows an interstitial or passes control to
 * checkForExtraDialogs, which publishes at most one dialog event. All state lives in two objects,
 * aiPersistentData and aiThisSessionData, which both the event handlers and the public methods
 * write to.
 */
package net.selvovex.relax.connecter.ai

import android.annotation.SuppressLint

import androidx.appcompat.app.AppCompatActivity

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import net.selvovex.relax.connecter.analytics.AnalyticsManager
import net.selvovex.relax.connecter.data.bus.AdsBus
import net.selvovex.relax.connecter.data.bus.BillingBus
import net.selvovex.relax.connecter.data.bus.RxBus
import net.selvovex.relax.connecter.data.bus.ShowDialogBus
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.data.repository.BillingManager
import net.selvovex.relax.connecter.data.repository.InterstitialAdDataSource
import net.selvovex.relax.connecter.data.repository.RoomDatabaseRepoImpl
import net.selvovex.relax.connecter.data.repository.SingletonNoParamsHolder
import net.selvovex.relax.connecter.view.utils.RLogger
import net.selvovex.relax.connecter.view.utils.RNetwork

/**
 * The constructor is private, so the companion holder is the only way to create the instance.
 */
class AIManager private constructor() {

    companion object : SingletonNoParamsHolder<AIManager>(::AIManager)

    private var aiPersistentData: AIPersistentData = AIPersistentData()
    private var aiThisSessionData: AIThisSessionData = AIThisSessionData()

    private var listenAdsDisposable: Disposable? = null
    private var listenBuysDisposable: Disposable? = null

    @SuppressLint("CheckResult", "RxSubscribeOnError")
    fun initListeners() {
        // Ad events are handled on the io scheduler. Music stops when either ad type opens, and
        // starts again on rewarded success, rewarded cancel or interstitial close.
        listenAdsDisposable = RxBus.listen(AdsBus.Ads::class.java)
            .observeOn(Schedulers.io())
            .subscribe({
                if (it is AdsBus.RewardedSuccess) {
                    MediaDataStore.getInstance().startBackgroundMusic()
                } else if (it is AdsBus.RewardedOpened) {
                    MediaDataStore.getInstance().stopBackgroundMusic()
                    // Rewarded counts go up when the ad opens, not when the reward succeeds.
                    newRewardedShown()
                } else if (it is AdsBus.RewardedFailedToLoad) {
                    aiThisSessionData.thisSessionRewardedFail = true
                }
                //Interstitial
                else if (it is AdsBus.InterstitialOpened) {
                    MediaDataStore.getInstance().stopBackgroundMusic()
                    // newInterstitialShown records the action count that later spacing checks
                    // measure from.
                    newInterstitialShown()
                } else if (it is AdsBus.InterstitialFailedToLoad) {
                    //ignore for now
                } else if (it is AdsBus.InterstitialClosed) {
                    MediaDataStore.getInstance().startBackgroundMusic()
                } else if (it is AdsBus.RewardedCanceled) {
                    MediaDataStore.getInstance().startBackgroundMusic()
                }
            }, {})

        // Any Billing event, whatever its subtype, marks a purchase and stamps the current time.
        listenBuysDisposable = RxBus.listen(BillingBus.Billing::class.java)
            .observeOn(Schedulers.io())
            .subscribe(
                {
                    aiPersistentData.userBoughtSomething = true
                    aiPersistentData.lastBuyTimestamp = System.currentTimeMillis()
                }, {}
            )

        if (!BillingManager.getInstance().hasRemoveAds()) {
            InterstitialAdDataSource.getInstance().isAdAvailable()
        }
    }

    fun consumeUserSharedAtLeastOnce() {
        aiPersistentData.userSharedAtLeastOnce = true
    }

    fun consumeUserTappedKey() {
        aiPersistentData.clickedKeyButtonAtLeastOnce = true
    }

    fun consumeRateUsShown() {
        aiPersistentData.rateUsShown = true
    }

    /**
     * levelsWithoutInternet counts consecutive level starts made offline, and any online start
     * resets it to 0. For example, five offline starts in a row give 5, which is the threshold
     * cannotContinueBecauseOfInternet checks.
     */
    fun onLevelStartedAction() {
        aiThisSessionData.thisSessionTotalActions += 1
        newActionTriggered()
        if (!RNetwork.isNetworkAvailable()) {
            aiThisSessionData.levelsWithoutInternet += 1
        } else {
            aiThisSessionData.levelsWithoutInternet = 0
        }
    }

    /**
     * All four conditions must hold: no remove-ads purchase, no offline-play permission, at least
     * five offline level starts in a row, and still no network at the moment of the check.
     */
    fun cannotContinueBecauseOfInternet(): Boolean {
        return (!BillingManager.getInstance().hasRemoveAds()
                && !aiPersistentData.canPlayWithoutInternet
                && aiThisSessionData.levelsWithoutInternet >= 5
                && !RNetwork.isNetworkAvailable())
    }

    fun canPlayWithoutInternet(): Boolean {
        return aiPersistentData.canPlayWithoutInternet
    }

    fun resetLevelsWithoutInternet() {
        aiThisSessionData.levelsWithoutInternet = 0
    }

    fun onOtherAction() {
        aiThisSessionData.thisSessionTotalActions += 1
        newActionTriggered()
    }

    /**
     * An interstitial needs three things: an available ad, enough time since the last one, and
     * enough actions since the baseline. Suppose notFirstDayFirstAdMinLevelsActions is 3 and the
     * baseline is 0; then the third action on a later day qualifies.
     */
    private fun newActionTriggered() {
        val shouldShowInterstitial = if (InterstitialAdDataSource.getInstance().isAdAvailable()
            && checkTimeInterstitial()
        ) {
            // The first-day thresholds apply when this is the first launch or when no day has
            // passed since the first launch.
            if (!(aiPersistentData.totalLaunches == 1 || aiPersistentData.daysFromFirstLaunch == 0)) {
                // A baseline of 0 means newInterstitialShown has not yet set a count in this
                // session.
                if (aiThisSessionData.thisSessionLastCountWhenLevelInterstitial == 0) {
                    checkLevelActionsDistance(aiPersistentData.notFirstDayFirstAdMinLevelsActions)
                } else {
                    checkLevelActionsDistance(aiPersistentData.notFirstDayNextAdsMinLevelsActions)
                }
            } else {
                if (aiThisSessionData.thisSessionLastCountWhenLevelInterstitial == 0) {
                    checkLevelActionsDistance(aiPersistentData.firstDayFirstAdMinLevelsActions)
                } else {
                    checkLevelActionsDistance(aiPersistentData.firstDayNextAdsMinLevelsActions)
                }
            }
        } else {
            false
        }

        // A single action leads to either an interstitial or a dialog check, never both.
        if (shouldShowInterstitial) {
            showInterstitial()
        } else {
            checkForExtraDialogs()
        }
    }

    private fun checkLevelActionsDistance(difference: Int): Boolean {
        return checkDifference(
            aiThisSessionData.thisSessionTotalActions,
            aiThisSessionData.thisSessionLastCountWhenLevelInterstitial,
            difference
        )
    }

        private fun checkDifferenceFromLastExtraPopup(difference: Int): Boolean {
            return checkDifference(
                aiThisSessionData.thisSessionTotalActions,
                aiThisSessionData.thisSessionLastActionWhenExtraPopup,
                difference
            )
        }

        /**
         * Dialogs are considered only when at least 4 actions have passed since the last
         * interstitial and at least 12 since the last extra popup. For example, with a total of
         * 20, an interstitial baseline of 15 and a last popup at 5, the gaps are 5 and 15, so the
         * dialogs are considered. The first branch that matches wins.
         */
        private fun checkForExtraDialogs() {
            if (checkLevelActionsDistance(4) && (checkDifferenceFromLastExtraPopup(12))) {
                //rate us
                if (!aiPersistentData.rateUsShown
                    && aiThisSessionData.thisSessionTotalActions > 10
                    && !aiThisSessionData.thisSessionRateUsTriedToShow
                    && aiPersistentData.totalLaunches > 1
                    && aiPersistentData.daysFromFirstLaunch > 0
                    && RoomDatabaseRepoImpl.levelsSuccessCount > 30
                ) {
                    // Recording the current count starts the 12-action gap again.
                    aiThisSessionData.thisSessionLastActionWhenExtraPopup =
                        aiThisSessionData.thisSessionTotalActions
                    // Rate-us is tried at most once per session. rateUsShown is set separately,
                    // through consumeRateUsShown.
                    aiThisSessionData.thisSessionRateUsTriedToShow = true
                    RxBus.publish(ShowDialogBus.ShowRateUsDialog())
                }

                //remove ads pop up
                else if (aiThisSessionData.thisSessionTotalActions > 12
                    && !BillingManager.getInstance().hasRemoveAds()
                    && aiPersistentData.daysFromFirstLaunch > 1
                    && aiPersistentData.totalLaunches >= 2
                    && RoomDatabaseRepoImpl.levelsSuccessCount > 100
                    && !aiPersistentData.askedForRemoveAds
                ) {
                    aiThisSessionData.thisSessionLastActionWhenExtraPopup =
                        aiThisSessionData.thisSessionTotalActions
                    // Setting askedForRemoveAds in the stored data stops this dialog from being
                    // asked again.
                    aiPersistentData.askedForRemoveAds = true
                    RxBus.publish(ShowDialogBus.ShowAskRemoveAdsDialog())
                }

                //rewarded pop up
                else if (!BillingManager.getInstance().hasRemoveAds()
                    && aiThisSessionData.thisSessionTotalActions > 30
                    && RoomDatabaseRepoImpl.levelsSuccessCount > 30
                    && aiPersistentData.totalRewarded < 2
                    && checkIfTimestampHasAtLeastDays(
                        aiPersistentData.lastPromoForRewardedTimestamp,
                        1
                    )
                ) {
                    aiThisSessionData.thisSessionLastActionWhenExtraPopup =
                        aiThisSessionData.thisSessionTotalActions
                    // This timestamp gates both rewarded-promotion branches, for at least one or
                    // at least two days respectively.
                    aiPersistentData.lastPromoForRewardedTimestamp = System.currentTimeMillis()
                    RxBus.publish(ShowDialogBus.ShowRewardedPromotionDialog())
                } else if (!BillingManager.getInstance().hasRemoveAds()
                    && aiThisSessionData.thisSessionTotalActions > 11
                    && aiThisSessionData.thisSessionTotalActions > 80
                    && aiThisSessionData.thisSessionTotalRewarded == 0
                    && checkIfTimestampHasAtLeastDays(
                        aiPersistentData.lastPromoForRewardedTimestamp,
                        2
                    )
                ) {
                    // This second rewarded branch also needs no rewarded ad opened this session,
                    // and it logs an analytics event before publishing.
                    aiThisSessionData.thisSessionLastActionWhenExtraPopup =
                        aiThisSessionData.thisSessionTotalActions
                    aiPersistentData.lastPromoForRewardedTimestamp = System.currentTimeMillis()
                    AnalyticsManager.getInstance().pushAskedRewardedPromo()
                    RxBus.publish(ShowDialogBus.ShowRewardedPromotionDialog())
                }
            }

        }

        /**
         * A timestamp of 0 counts as never, so the result is true. Otherwise the elapsed time must
         * be strictly greater than days times 86,400,000 ms; for days = 2 that is more than
         * 172,800,000 ms. The multiplication is done in Int.
         */
        private fun checkIfTimestampHasAtLeastDays(timestamp: Long, days: Int): Boolean {
            return (timestamp == 0L || System.currentTimeMillis() - timestamp > days * 24 * 60 * 60 * 1000)

        }

        /**
         * True only when a buy-keys promo timestamp is set and it falls within the last 24 hours,
         * inclusive.
         */
        fun isTodayPromotionKeyDay(): Boolean =
            (aiPersistentData.lastPromoForBuyKeysTimestamp > 0L &&
                    System.currentTimeMillis() - aiPersistentData.lastPromoForBuyKeysTimestamp <= 24 * 60 * 60 * 1000)


        @SuppressLint("CheckResult", "RxSubscribeOnError")
        fun onHintClicked() {
            // This sets the same flag as consumeUserTappedKey, but on the io scheduler.
            Completable.create {
                aiPersistentData.clickedKeyButtonAtLeastOnce = true
            }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
        }


        private fun showInterstitial() {
            InterstitialAdDataSource.getInstance().showAd()
            // Resetting the time straight after the show call starts the cooldown that
            // checkTimeInterstitial measures from.
            resetInterstitialTime()
        }


        /**
         * This is public, so other code can restart the interstitial cooldown as well.
         */
        fun resetInterstitialTime() {
            aiThisSessionData.thisSessionLastInterstitialTimestamp =
                System.currentTimeMillis()
        }

        /**
         * One of four minimum gaps is chosen. The first-period values apply while
         * daysFromFirstLaunch is at most 1, a wider window than the first-day test in
         * newActionTriggered. Within each period, the first interstitial of the session and the
         * later ones use different values.
         */
        private fun checkTimeInterstitial(): Boolean {
            val difference =
                System.currentTimeMillis() - aiThisSessionData.thisSessionLastInterstitialTimestamp
            RLogger.v("Ads difference: $difference")

            return if (aiPersistentData.daysFromFirstLaunch <= 1) {
                if (aiThisSessionData.thisSessionTotalInterstitials == 0) {
                    difference >= aiPersistentData.firstDayFirstAd_minTime
                } else {
                    difference >= aiPersistentData.firstDayNextAd_minTime
                }
            } else {
                if (aiThisSessionData.thisSessionTotalInterstitials == 0) {
                    difference >= aiPersistentData.notFirstDayFirstAd_minTime
                } else {
                    difference >= aiPersistentData.notFirstDayNextAd_minTime
                }
            }
        }


        private fun newRewardedShown() {
            aiThisSessionData.thisSessionTotalRewarded += 1
            aiPersistentData.totalRewarded += 1
        }

        private fun newInterstitialShown() {
            // thisSessionLastAction is copied here as stored. The spacing checks use the baseline
            // set below instead.
            aiThisSessionData.thisSessionLastActionWhenInterstitialShown =
                aiThisSessionData.thisSessionLastAction
            //count
            aiThisSessionData.thisSessionTotalInterstitials += 1

            // This becomes the baseline for checkLevelActionsDistance, both for interstitial
            // spacing and for the 4-action gate on dialogs.
            aiThisSessionData.thisSessionLastCountWhenLevelInterstitial =
                aiThisSessionData.thisSessionTotalActions

            //counts on preferences
            aiPersistentData.totalInterstitials += 1
        }

        /**
         * With total 10, last 6 and difference 4 the result is true; with difference 5 it is
         * false.
         */
        private fun checkDifference(total: Int, last: Int, difference: Int): Boolean {
            return if ((total - last) >= difference) {
                return true
            } else false

        }

        val notificationHour: Int get() {
            return aiPersistentData.getNotificationHour()
        }

        fun updateNotificationHour() {
            aiPersistentData.updateNotificationHour()
        }

        /**
         * The activity is passed through to the remote config fetch inside the stored data object.
         */
        fun updateFromRemote(activity: AppCompatActivity) {
            aiPersistentData.fetchRemoteConfig(activity)
        }

        val totalLaunches: Int get() {
            return aiPersistentData.totalLaunches
        }

        val installDays: Int get() {
            return aiPersistentData.daysFromFirstLaunch
        }

        fun isUnlockedAllLevels(): Boolean {
            return aiPersistentData.isUnlockedAllLevels
        }

    }
