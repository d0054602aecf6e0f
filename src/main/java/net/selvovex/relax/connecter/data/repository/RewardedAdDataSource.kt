/*
 * Loads one AdMob rewarded ad at a time, shows it when asked, and reports each outcome as an
 * AdsBus event on RxBus. A caller sets the reward values with the setters, then calls
 * postShowingAd. If an ad is already loaded it is shown at once; otherwise a load starts and a
 * 15-second timer waits for it. The load callback shows the ad if a request is still pending, and
 * the timer publishes a failure if none was shown. Flags shared by these callbacks track loading,
 * the pending request, the reward and destruction.
 */
package net.selvovex.relax.connecter.data.repository

import android.app.Activity
import android.os.Bundle

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable

import java.util.concurrent.TimeUnit

import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.data.bus.AdsBus
import net.selvovex.relax.connecter.data.bus.RxBus
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.utils.RLogger
import net.selvovex.relax.connecter.view.utils.RNetwork

/**
 * The instance is the FullScreenContentCallback of every ad it loads and the reward listener
 * passed to show, so it receives each ad's whole lifecycle; the companion SingletonHolder builds
 * it from the first Activity.
 */
class RewardedAdDataSource(private val firstActivity: Activity) : FullScreenContentCallback(), OnUserEarnedRewardListener {

    // Ads load and show on the MainActivity of the moment; it is recreated on configuration changes.
    private val activity: Activity get() = MainActivity.mainActivity ?: firstActivity

    /**
     * Null until a load succeeds. It is cleared on reward, dismissal, failed show and onDestroy,
     * and loadAdMobAds only starts a request while it is null.
     */
    private var mAdMobRewardedVideo: RewardedAd? = null
    private var isAdMobShowing: Boolean = false
    /**
     * True while a caller waits for an ad that is not loaded yet; onAdLoaded shows the ad when
     * this is set, and onTimeUp reports failure only while it is set.
     */
    private var showAdWhenAvailable: Boolean = false
    /**
     * Set by onDestroy so a timer that is still running does not publish a failure; the next
     * postShowingAd clears it.
     */
    private var isDestroyed: Boolean = false
    private var showUseHint: Boolean = false
    private var showUnlockTheme: Boolean = false
    /**
     * Set by onUserEarnedReward and read on dismissal to choose between the success and the
     * canceled event.
     */
    private var wasRewarded: Boolean = false
    /**
     * Allows one automatic reload after a failed load. It is never set back to true, so after that
     * first retry, failed loads are not retried automatically.
     */
    private var isFirstTry = true
    /**
     * Passed unchanged into the success and canceled events, together with showUseHint,
     * showUnlockTheme and canRetry.
     */
    private var keysCountForRewarded = 10
    private var lastDisposable: Disposable? = null
    private var canRetry = true
    private var lastLoadError: LoadAdError? = null
    private var isAdmobLoading: Boolean = false

    init {

        // The first load starts when the instance is created, so an ad can be ready before the
        // first request.
        loadAdMobAds()
    }

    private fun loadAdMobAds() {
        if (mAdMobRewardedVideo == null) {
            isAdmobLoading = true
            isAdMobShowing = false

            val adRequest = createAdRequest()
            val adUnitId = "ca-app-pub-0000000000000000/0000000000"

            RewardedAd.load(activity, adUnitId, adRequest, object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    RLogger.v("onAdLoaded. Ad was loaded." + rewardedAd.getAdUnitId())
                    mAdMobRewardedVideo = rewardedAd
                    // Registering this instance routes the new ad's shown, dismissed and
                    // failed-to-show callbacks to the overrides below.
                    mAdMobRewardedVideo?.fullScreenContentCallback = this@RewardedAdDataSource
                    isAdmobLoading = false
                    isAdMobShowing = false
                    RxBus.publish(AdsBus.RewardedLoaded())
                    // Example: postShowingAd finds no ad, sets this flag and starts a load; if the
                    // load finishes 5 seconds later, showAd runs here and setAdIsShowing disposes
                    // the timer, so onTimeUp never fires.
                    if (showAdWhenAvailable) {
                        showAd()
                    }
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    RLogger.v("onAdFailedToLoad" + adError.getMessage())
                    mAdMobRewardedVideo = null
                    isAdmobLoading = false
                    isAdMobShowing = false
                    lastLoadError = adError
                    // Retry loading once after the first failure
                    if (isFirstTry) {
                        isFirstTry = false
                        loadAdMobAds()
                    }
                }
            })
        }

    }

    /**
     * Clears only the show-related flags and keeps the loaded ad, so callers that must drop the ad
     * null it themselves.
     */
    private fun resetAll() {
        isAdMobShowing = false
        wasRewarded = false
        showAdWhenAvailable = false
    }

    private val isShowingAd: Boolean
        get() = isAdMobShowing

    private fun showAdMobAd() {
        if (isShowingAd) {
            return
        }
        synchronized(this) {
            if (isShowingAd) {
                return
            }
            isAdMobShowing = true

            // The pending 15-second timer is disposed before the ad is shown, so the timeout
            // cannot publish a failure for this show.
            setAdIsShowing()
            activity.runOnUiThread {
                // If the activity cannot host the ad, the flags are reset but the ad is kept for a
                // later request.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    mAdMobRewardedVideo?.show(activity, this@RewardedAdDataSource);
                } else {
                    RLogger.v("RewardedAdDataSource: Cannot show ad, activity is finishing or destroyed")
                    resetAll()
                }
            }
        }

    }

    private fun setAdIsShowing() {
        wasRewarded = false
        showAdWhenAvailable = false
        cancelShowingAd()

    }

    /**
     * Returns at once; the result reaches the caller only as an AdsBus event.
     */
    fun postShowingAd() {
        // A request comes from a live activity, even after an earlier one was destroyed.
        isDestroyed = false

        if (showAd()) {
            return
        }
        showAdWhenAvailable = true
        loadAdMobAds()

        // The disposable is kept so that a show or cancelShowingAd can stop the timer. Both the
        // success and error paths end in onTimeUp.
        lastDisposable = Single.timer(15, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            onTimeUp()
                        }, {
                    onTimeUp()
                }
                )


    }

    private fun onTimeUp() {
        println("Android: onTimeUp done:")
        // showAd is tried first, so an ad that is loaded but not yet shown is still shown here. A
        // failure is published only when there is no ad, the source was not destroyed and the
        // request is still pending.
        if (!showAd() && !isDestroyed && showAdWhenAvailable) {
            val networkAvailable = RNetwork.isNetworkAvailable()
            if (networkAvailable) {
                RxBus.publish(AdsBus.RewardedFailedToLoad(activity.getString(R.string.cannot_load_rewarded), activity.getString(R.string.no_rewarded_ads)))
            } else {
                RxBus.publish(AdsBus.RewardedFailedToLoad(activity.getString(R.string.cannot_load_rewarded), activity.getString(R.string.no_internet_connection)))
            }
        }
    }


    /**
     * Returns true only when a loaded ad was passed to showAdMobAd. It returns false when an ad is
     * marked as showing or none is loaded, and postShowingAd then waits for a load.
     */
    private fun showAd(): Boolean {

        if (isAdMobShowing) {
            return false
        }

        if (mAdMobRewardedVideo != null) {
            showAdMobAd()
            return true
        }

        return false
    }

    override fun onUserEarnedReward(rewardItem: RewardItem) {
        wasRewarded = true
        mAdMobRewardedVideo = null
    }

    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        if (wasRewarded) {
            // Only the success event carries canRetry.
            RxBus.publish(AdsBus.RewardedSuccess(showUseHint, keysCountForRewarded, showUnlockTheme, canRetry))
        } else {
            RxBus.publish(AdsBus.RewardedCanceled(showUseHint, keysCountForRewarded, showUnlockTheme))
        }

        resetAll()

        // Also dropped here for an ad closed without the reward, before the reload.
        mAdMobRewardedVideo = null
        // Starts loading the next ad right after dismissal, so later requests can be served
        // without waiting.
        loadAdMobAds()


    }

    override fun onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent()
        isAdmobLoading = false
        isAdMobShowing = true
        RxBus.publish(AdsBus.RewardedOpened())
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)
        mAdMobRewardedVideo = null
        // The 15-second timer was disposed when the show began, so the waiting caller is told
        // here, and a new ad is loaded for the next request.
        RxBus.publish(AdsBus.RewardedFailedToLoad(activity.getString(R.string.cannot_load_rewarded), activity.getString(R.string.no_rewarded_ads)))
        loadAdMobAds()
    }

    /**
     * Clears the pending request and disposes the timer, so no timeout event follows; the loaded
     * ad is kept.
     */
    fun cancelShowingAd() {

        resetAll()

        val disposable = lastDisposable
        if (disposable != null) {
            if (!disposable.isDisposed)
                disposable.dispose()

        }
    }

    /**
     * After this call a late onAdLoaded does not show the ad, because showAdWhenAvailable is
     * false. It still stores that ad for the next postShowingAd.
     */
    fun onDestroy() {
        cancelShowingAd()
        showAdWhenAvailable = false
        isDestroyed = true
        mAdMobRewardedVideo = null
    }

    /**
     * Read when the dismissal event is built, so a value set before dismissal is the one reported.
     */
    fun setRewardedKeys(keysCountForRewarded: Int) {
        this.keysCountForRewarded = keysCountForRewarded
    }

    fun setShowUseHint(showUseHint: Boolean) {
        this.showUseHint = showUseHint
    }

    fun setShowUnlockTheme(showUnlockTheme: Boolean) {
        this.showUnlockTheme = showUnlockTheme
    }

    fun setCanRetry(canRetry: Boolean) {
        this.canRetry = canRetry
    }


    companion object : SingletonHolder<RewardedAdDataSource, Activity>(::RewardedAdDataSource) {
        const val PIXEL_TEST_DEVICE = "EB4BC40DBF5822BA181747D2F281C005"
        private const val PIXEL_TEST_DEVICE_2 = "D273C1C2D2121F9A7FE2B5A1D5560F92"
        private const val PIXEL_TEST_DEVICE_3 = "09EA262B33B9C6A383A92E6AA4014DB1"

        /**
         * Runs for every load, so a change in ProfileManager consent applies from the next load
         * onward; with consent accepted the request carries no extras.
         */
        fun createAdRequest(): AdRequest {
            val builder = AdRequest.Builder()
            if (!ProfileManager.isAdConsentAccepted()) {
                // Request non-personalized ads without consent
                val extras = Bundle()
                extras.putString("npa", "1")
                builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            }

            return builder.build()

        }
    }

}
