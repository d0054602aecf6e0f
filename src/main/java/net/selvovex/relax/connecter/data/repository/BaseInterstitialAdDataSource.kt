/*
 * Loads and shows one AdMob interstitial at a time for subclasses that supply the ad unit id.
 * Checking availability also triggers loading: isAdAvailable calls the loader, which starts a
 * request only when no ad is held, none is loading, ads aren't removed and the failure backoff has
 * passed. Load results and full-screen events update the shared ad and loading fields and are
 * published on RxBus.
 */
package net.selvovex.relax.connecter.data.repository

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

import net.selvovex.relax.connecter.MainApplication
import net.selvovex.relax.connecter.data.bus.AdsBus
import net.selvovex.relax.connecter.data.bus.RxBus
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.utils.RLogger

abstract class BaseInterstitialAdDataSource : FullScreenContentCallback() {
    /**
     * Set in onAdLoaded and cleared on dismissal or show failure; non-null means an ad is ready to
     * show.
     */
    private var adMobInterstitialAd: InterstitialAd? = null
    private var isAdmobLoading = false

    private var lastAdMobFailedToLoad: Long = 0L
    /**
     * Backoff in milliseconds: after a failure at 1000 ms, a call at 6000 ms (gap 5000) skips
     * loading and one at 11500 ms (gap 10500) loads.
     */
    private val MIN_ERROR_LOAD = 10000

    abstract fun getAdUnitId(): String

    fun showAd() {
        if (isAdAvailable()) {
            showAdMobAd()
        }
    }

    private fun showAdMobAd() {
        // The activity is looked up again inside the posted block because it may have finished
        // before the block runs.
        MainActivity.getMainActivity()?.runOnUiThread {
            val activity = MainActivity.getMainActivity()
            if (activity == null || activity.isFinishing || activity.isDestroyed) {
                RLogger.v("BaseInterstitialAdDataSource: Cannot show ad, activity is null or finishing")
                return@runOnUiThread
            }
            adMobInterstitialAd?.show(activity)
        }
    }

    /**
     * Returns true when it starts a load or skips one for backoff or a missing context, false when
     * an ad is held, a load is running or ads are removed.
     */
    private fun loadAdMobInterstitial(): Boolean {
        RLogger.v("Ads loadAdMobInterstitial")
        if (adMobInterstitialAd == null && !isAdmobLoading && !BillingManager.getInstance().hasRemoveAds()) {
            // Wait a while after a failed load before trying again
            if (lastAdMobFailedToLoad > 0 && System.currentTimeMillis() - lastAdMobFailedToLoad < MIN_ERROR_LOAD) {
                return true
            }

            val context = MainApplication.getAppContext() ?: return true
            isAdmobLoading = true

            InterstitialAd.load(context, getAdUnitId(),
                RewardedAdDataSource.createAdRequest(), object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        RLogger.v("onAdFailedToLoad ${loadAdError.message}")
                        adMobInterstitialAd = null
                        isAdmobLoading = false
                        lastAdMobFailedToLoad = System.currentTimeMillis()
                        RxBus.publish(AdsBus.InterstitialFailedToLoad())
                    }

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        RLogger.v("onAdLoaded ${interstitialAd.adUnitId}")
                        // Routing full-screen events here lets dismissal or a show failure clear
                        // the held ad, so the next check loads another.
                        interstitialAd.fullScreenContentCallback = this@BaseInterstitialAdDataSource
                        adMobInterstitialAd = interstitialAd
                        isAdmobLoading = false
                        lastAdMobFailedToLoad = 0L
                        RxBus.publish(AdsBus.InterstitialLoaded())
                    }
                })

            return true
        }
        return false
    }

    fun isAdAvailable(): Boolean {
        // True only when ads aren't removed and the loader declined to start a load, meaning an ad
        // is held or a load is running.
        return !BillingManager.getInstance().hasRemoveAds() && !loadAdMobInterstitial()
    }

    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        adMobInterstitialAd = null
        RxBus.publish(AdsBus.InterstitialClosed())
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)
        adMobInterstitialAd = null
    }

    override fun onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent()
        isAdmobLoading = false
        RxBus.publish(AdsBus.InterstitialOpened())
    }
}
