/*
 * Hosts the app's main screen and runs the one-time startup of the process. On first creation,
 * dependency injection, ads, billing and notification setup run on an IO thread, and the main
 * thread then inflates the layout with a fade-in of the current skin background. The static
 * isInited flag makes later instances skip that setup and only rebuild the UI and the
 * subscriptions. Four RxBus listeners turn theme, ad, dialog and billing events into window
 * changes and dialogs, all sharing one alertDialog slot. Intents are scanned for notification
 * extras and for multiplayer deep links, whose room id is kept in a static field.
 */
package net.selvovex.relax.connecter.view

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.findNavController
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.tenjin.android.TenjinSDK
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import net.selvovex.relax.connecter.MainApplication
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.ai.AIManager
import net.selvovex.relax.connecter.analytics.AnalyticsManager
import net.selvovex.relax.connecter.connectModule
import net.selvovex.relax.connecter.data.bus.AdsBus
import net.selvovex.relax.connecter.data.bus.BillingBus
import net.selvovex.relax.connecter.data.bus.RxBus
import net.selvovex.relax.connecter.data.bus.ShowDialogBus
import net.selvovex.relax.connecter.data.bus.ThemeBus
import net.selvovex.relax.connecter.data.media.BackgroundForegroundListener
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.data.repository.BillingManager
import net.selvovex.relax.connecter.data.repository.PlayGamesManager
import net.selvovex.relax.connecter.data.repository.ProfileManager
import net.selvovex.relax.connecter.data.repository.ProfileRepo
import net.selvovex.relax.connecter.data.repository.RewardedAdDataSource
import net.selvovex.relax.connecter.data.repository.SkinsManager
import net.selvovex.relax.connecter.notification.NotificationsHelper
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.utils.RKotUtils
import net.selvovex.relax.connecter.view.utils.RLogger
import net.selvovex.relax.connecter.view.utils.RUtils
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidFileProperties
import org.koin.core.component.inject
import org.koin.core.context.startKoin

/**
 * signInSilently has no definition here and comes from outside this class, and
 * getBackgroundLayoutForSafeArea overrides a member of PlayGamesActivity. The rest of the activity
 * is shared through the static mainActivity reference, so other classes can open its dialogs and
 * navigate through it.
 */
class MainActivity : PlayGamesActivity() {

    /**
     * Created on demand by initTenjinIfNull and set back to null in onDestroy. It is public, so
     * other code can reach the instance through mainActivity.
     */
    var tenjinSDK: TenjinSDK? = null

    /**
     * Koin's inject delegate is lazy and resolves on first access, so the startKoin call in doInit
     * must have run before any handler or method here touches profileRepo.
     */
    private val profileRepo by inject<ProfileRepo>()

    /**
     * The single dialog slot. Every show method dismisses whatever is stored here before it
     * replaces it, and the dialog and billing bus handlers also dismiss it before reacting. Only
     * the most recent dialog is tracked, and dismissing an older one fires that dialog's own
     * dismiss listener.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Holds the background startup chain. It is disposed before a restart and in onDestroy, so its
     * main-thread result cannot reach a destroyed activity.
     */
    private var initDisposable: Disposable? = null
    /**
     * This field and the three below hold the bus subscriptions. loadDisposables creates each one
     * only when it is null or disposed, so calling it again does not subscribe twice.
     */
    private var changeThemeDisposable: Disposable? = null
    private var adsActionsDisposable: Disposable? = null
    private var showDialogDisposable: Disposable? = null
    private var billingDisposable: Disposable? = null

    companion object {
        /**
         * Lives for the whole process, so it survives activity recreation. It becomes true only at
         * the end of a successful onSuccessfullyInited. While it is true, the next instance skips
         * doInit and with it a second startKoin, which Koin rejects once an application is already
         * started.
         */
        var isInited = false
        /**
         * Written only by handleDeepLink and never cleared in this class, so the screen that reads
         * the room id is responsible for consuming it.
         */
        var pendingDeepLinkRoomId: String? = null
        /**
         * Static reference to the current MainActivity instance.
         */
        @get:JvmName("mainActivityValue")
        var mainActivity: MainActivity? = null

        fun getMainActivity() = mainActivity
    }

    /**
     * handleIntent runs before startInitialization, so a deep-link room id is already stored when
     * the UI is built. mainActivity is assigned only after startInitialization returns. On the
     * isInited path the layout is already set by then, while on the first launch the UI arrives
     * later through the Rx callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setup immersive mode to hide navigation bar
        enableImmersiveMode()

        // Check for deep links and notification extras from intent
        handleIntent(intent)

        startInitialization()
        
        // Set this as the current activity reference
        MainActivity.mainActivity = this
        RLogger.v("MainActivity onCreate: setting mainActivity reference")
    }

    /**
     * Only forwards to super. Activity's implementation of this overload calls the one-argument
     * onCreate, so the setup above still runs when the system uses this entry point.
     */
    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }

    /**
     * Takes one of two paths. If the process is already initialised, it rebuilds the UI and the
     * subscriptions synchronously. Otherwise it runs doInit in the background and finishes on the
     * main thread.
     */
    private fun startInitialization() {
        try {
            // Fast path for a recreated activity. The privacy flag is read directly, and
            // loadDisposables then replaces the subscriptions that the previous instance disposed
            // in onDestroy.
            if (isInited) {
                onSuccessfullyInited(ProfileManager.isPrivacyAccepted())
                loadDisposables()
            } else {
                // Drops any earlier chain before starting a new one, so only one result callback
                // can arrive.
                initDisposable?.dispose()
                // doInit and the privacy read run on Schedulers.io(). The Boolean result is
                // delivered on the main thread, where views and dialogs can be touched.
                initDisposable = Single.fromCallable {
                    doInit()
                    return@fromCallable ProfileManager.isPrivacyAccepted()
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ isPrivacyAccepted: Boolean ->
                        doInitOnMainThread()
                        onSuccessfullyInited(isPrivacyAccepted)
                    }, { throwable: Throwable? ->
                        RLogger.printException(throwable, "startInitialization")
                    })
            }
        } catch (t: Throwable) {
            // Catches errors thrown synchronously while building the chain or on the fast path.
            // Those errors are only logged.
            RLogger.printException(t, "startInitialization")
        }
    }

    /**
     * Callable more than once. On the first launch it runs from doInit on the IO thread, and on
     * the fast path it runs on the main thread. Every listener uses observeOn(main), so the
     * handlers always run on the main thread wherever the subscription was made.
     */
    private fun loadDisposables() {
        if (changeThemeDisposable == null || changeThemeDisposable!!.isDisposed) {
            // The event carries no theme. The handler reads the current theme from SkinsManager,
            // applies its style and puts the skin image on the window background.
            changeThemeDisposable = RxBus.listen(ThemeBus.BaseThemeBus::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val base = SkinsManager.getInstance().currentTheme
                    setTheme(base.themeStyle)
                    window?.setBackgroundDrawableResource(base.backgroundImage)
                }, {

                })
        }
        // Drives the rewarded-ad flow. Each ad outcome closes the waiting dialog, and most
        // outcomes end in an AdsBus.RewardEnd that tells other listeners whether a reward was
        // granted.
        if (adsActionsDisposable == null || adsActionsDisposable!!.isDisposed) {
            adsActionsDisposable =
                RxBus.listen(AdsBus.Ads::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Any exception inside a handler is swallowed, which keeps the
                        // subscription alive for later events.
                        try {
                            when (it) {
                                is AdsBus.RewardedCanceled -> {
                                    // Dismissing the waiting dialog fires its dismiss listener,
                                    // which calls cancelShowingAd. RewardEnd(false) is published
                                    // only after the user closes the info dialog.
                                    alertDialog?.dismiss()
                                    showInfoDialog(getString(R.string.rewarded_canceled), dismissCallback = {
                                        RxBus.publish(AdsBus.RewardEnd(false))
                                    })
                                }
                                is AdsBus.RewardedSuccess -> {
                                    // As with a cancel, dismissing the waiting dialog also calls
                                    // cancelShowingAd through that dialog's dismiss listener. The
                                    // interstitial timer is then reset so that a rewarded ad is
                                    // not followed straight away by an interstitial.
                                    alertDialog?.dismiss()
                                    AIManager.getInstance().resetInterstitialTime()
                                    // A positive count is added to the stored hints before the
                                    // dialog appears. With a count of zero or less, no hints are
                                    // added, no dialog is shown, and RewardEnd(true) is published
                                    // at once.
                                    if (it.count > 0) {
                                        profileRepo.addHints(it.count)
                                        var button: String? = null
                                        // The second button appears only when showUseHint is set.
                                        // The dismiss callback receives true from that button,
                                        // false from the main button and null from a back-press
                                        // cancel, and it ends with RewardEnd(true, it ?: false).
                                        // For example, tapping the use-hint button publishes
                                        // RewardEnd(true, true), while backing out publishes
                                        // RewardEnd(true, false).
                                        if (it.showUseHint) button = getString(R.string.use_1_hint)
                                        showInfoDialog(
                                            getString(R.string.congratulations),
                                            getString(R.string.hints_rewarded, it.count.toString()),
                                            button,
                                            dismissCallback = {
                                                RxBus.publish(
                                                    AdsBus.RewardEnd(
                                                        true, it ?: false
                                                    )
                                                )
                                            })
                                    } else {
                                        RxBus.publish(
                                            AdsBus.RewardEnd(
                                                true
                                            )
                                        )
                                    }
                                }
                                is AdsBus.ShowRewardedAgreed -> {
                                    // RewardStart is published first. The data source is then
                                    // given its flags and key count before postShowingAd, so those
                                    // values are in place when the ad's reward is handled. The
                                    // waiting dialog opens last.
                                    RxBus.publish(AdsBus.RewardStart())
                                    RewardedAdDataSource.getInstance(this)  .setShowUseHint(it.showUseHint)
                                    RewardedAdDataSource.getInstance(this).setShowUnlockTheme(
                                        it.showUnlockTheme)
                                    RewardedAdDataSource.getInstance(this).setRewardedKeys(it.count)
                                    RewardedAdDataSource.getInstance(this).postShowingAd()
                                    showWaitingRewardedDialog()
                                }
                                is AdsBus.RewardedFailedToLoad -> {
                                    // The title and text come from the event itself.
                                    // RewardEnd(false) is published when the dialog is closed.
                                    showInfoDialog(it.title, it.content, dismissCallback = {
                                        RxBus.publish(AdsBus.RewardEnd(false))
                                    })
                                }
                                is AdsBus.RewardedOpened -> {
                                    // RewardStart is also published when an agreed ad opens, so a
                                    // single ad can produce two RewardStart events. Listeners must
                                    // tolerate the duplicate.
                                    RxBus.publish(AdsBus.RewardStart())
                                }
                            }
                        } catch (throwable: Throwable) {
                        }
                    }, {

                    })
        }
        // Requests to show a dialog always replace the current dialog, because it is dismissed
        // before the when. Event types not listed here only cause that dismissal.
        if (showDialogDisposable == null || showDialogDisposable!!.isDisposed) {
            showDialogDisposable =
                RxBus.listen(ShowDialogBus.ShowDialog::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        try {
                            alertDialog?.dismiss()
                            when (it) {
                                is ShowDialogBus.ShowRateUsDialog -> showRateUsDialog()
                                is ShowDialogBus.ShowNetworkUnavailable -> showNoNetworkDialog()
                                is ShowDialogBus.ShowAskRemoveAdsDialog -> showRemoveAskDialog()
                                is ShowDialogBus.ShowBillingUnavailable -> {
                                    showInfoDialog(getString(R.string.no_billing_error))
                                }
                                is ShowDialogBus.ShowRewardedPromotionDialog -> {
                                    // The hint amount is read from
                                    // ProfileManager.hintsForAdPromotion when the dialog is built
                                    // and read again on acceptance, so both readings use the
                                    // current value.
                                    showInfoDialog(
                                        getString(R.string.limited_promotion),
                                        getString(
                                            R.string.limited_promotion_content,
                                            ProfileManager.hintsForAdPromotion.toString()
                                        ),
                                        getString(R.string.hints, ProfileManager.hintsForAdPromotion.toString()),
                                        R.drawable.ic_watch_ad_video,
                                        dismissCallback = {
                                            if (it == true) {
                                                // Accepting publishes ShowRewardedAgreed back onto
                                                // the bus, where the ads listener above picks it up
                                                // and starts the rewarded flow with showUseHint set
                                                // to false.
                                                RxBus.publish(
                                                    AdsBus.ShowRewardedAgreed(
                                                        false,
                                                        ProfileManager.hintsForAdPromotion
                                                    )
                                                )
                                                AnalyticsManager.getInstance().pushAcceptedRewardedPromo()
                                            }
                                        })
                                }
                            }
                        } catch (throwable: Throwable) {
                        }
                    }, {

                    })
        }
        // Every billing event closes the current dialog and refreshes the banner. Only
        // OnRemovedAds also shows a message.
        if (billingDisposable == null || billingDisposable!!.isDisposed) {
            billingDisposable =
                RxBus.listen(BillingBus.Billing::class.java)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        try {
                            alertDialog?.dismiss()
                            when (it) {
                                is BillingBus.OnRemovedAds -> {
                                    // The congratulations dialog appears only once privacy has
                                    // been accepted, so a purchase restored before consent is
                                    // acknowledged without a popup.
                                    if (ProfileManager.isPrivacyAccepted()) showInfoDialog(
                                        getString(R.string.congratulations),
                                        getString(R.string.premium_user_bought)
                                    )
                                }
                            }
                            // Runs for every billing event, so after remove-ads is owned,
                            // refreshBanner takes its hide branch.
                            refreshBanner()
                        } catch (throwable: Throwable) {
                        }
                    }, {

                    })
        }
    }

    /**
     * Uses -1 as the default to detect that no hint count has been stored yet, and only then seeds
     * hintsForDefaultStart. A stored value of exactly -1 would also be reseeded.
     */
    fun updateDefaultHints() {
        if (profileRepo.getHints(-1) == (-1)) profileRepo.setHints(ProfileManager.hintsForDefaultStart)
    }

    /**
     * Runs on the main thread after doInit succeeds. The AIManager listeners and the remote update
     * are set up only here, so they exist only once startup has completed.
     */
    private fun doInitOnMainThread() {
        BackgroundForegroundListener(MainApplication.getAppContext()!!).onActivityResumed(this)
        MobileAds.initialize(MainApplication.getAppContext()!!)
        AIManager.getInstance().initListeners()
        AIManager.getInstance().updateFromRemote(this)
    }

    /**
     * Runs on the IO thread, inside fromCallable. startKoin comes first because the inject
     * delegates in this activity need Koin to be started before they are read. Any exception here
     * goes to the chain's error handler.
     */
    private fun doInit() {
        // Initialize Koin dependency injection
        startKoin {
            androidContext(MainApplication.getAppContext()!!)
            androidFileProperties()
            modules(connectModule)
        }
        // Sets the ad request configuration, the WebView data directory and the ad volume before
        // MobileAds.initialize runs later on the main thread.
        initAdMob()

        // The result is discarded. The call only creates the billing singleton early, on the
        // background thread.
        BillingManager.getInstance()
        
        AIManager.getInstance().updateNotificationHour()

        AnalyticsManager.getInstance().refreshLevelsCount()

        NotificationsHelper.postAllNotifications()

        // The subscriptions are made here on the IO thread, but observeOn(main) still delivers
        // every event on the main thread.
        loadDisposables()

        // Like BillingManager, called only to create the singleton before the UI reads
        // currentTheme.
        SkinsManager.getInstance()
        
        // Both values are read and discarded. Reading a member of the PlayGamesManager object
        // forces that object to be initialised here, on the background thread.
        PlayGamesManager.isFirstSignIn
        PlayGamesManager.isForceSignIn
    }

    /**
     * Before startup finishes, sign-in is left to onSuccessfullyInited, which calls signInSilently
     * itself when privacy is accepted.
     */
    override fun onResume() {
        super.onResume()

        // Try to sign in silently (non-intrusive)
        if (isInited) signInSilently()
    }

    /**
     * Disposes every subscription, so bus events stop reaching this instance. isInited stays true,
     * so the next instance takes the fast path and subscribes again.
     */
    override fun onDestroy() {
        super.onDestroy()
        
        RLogger.v("MainActivity onDestroy: cleaning up resources")

        changeThemeDisposable?.dispose()
        adsActionsDisposable?.dispose()
        billingDisposable?.dispose()
        showDialogDisposable?.dispose()
        initDisposable?.dispose()

        // Lets the rewarded-ad data source release what it holds for this activity.
        RewardedAdDataSource.getInstance(this).onDestroy()

        tenjinSDK = null
        
        // Clear static reference if this is the current instance
        if (MainActivity.mainActivity === this) {
            MainActivity.mainActivity = null
            RLogger.v("MainActivity onDestroy: cleared mainActivity reference")
        }
    }

    /**
     * Handles intents delivered to an existing instance. They go through the same deep-link and
     * extras handling as the intent seen in onCreate.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Looks for a deep link first, then for notification extras. Both can apply to the same
     * intent.
     */
    private fun handleIntent(intent: Intent?) {
        RLogger.v("onNewIntent ${intent?.extras}")

        // Handle deep links
        handleDeepLink(intent)

        // Handle notification deep links
        if (intent?.extras != null) {
            // All four extras are read as strings. Only type decides the action: "5" opens a
            // Google Play link built from extra, "4" navigates using extra, and any other value
            // triggers no action.
            val type = intent.extras?.getString("type")
            val extra = intent.extras?.getString("extra")
            val title = intent.extras?.getString("title")
            val content = intent.extras?.getString("content")
            RLogger.v("onNewIntent type: $type, extra: $extra, title: $title, content: $content")
            when (type) {
                "5" -> RUtils.showGooglePlayLink(this, extra)
                "4" -> RUtils.navigateTo(this, extra)
            }
            // Any non-null type is reported to analytics, including types that triggered no action
            // above.
            if (type != null) {
                AnalyticsManager.getInstance().pushNotificationOpened(type, title, content, extra)
            }
        }
    }

    private fun initAdMob() {
        // AdMob serves test ads to the devices whose ids are listed here.
        val testDeviceIds = listOf(
            "E53B996858A33B09675DC6A5C52304E6",
            "9719F2763B08D5BCC117F6512690AB31",
            "B3EEABB8EE11C2BE770B684D95219ECB"
        )
        val configuration = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
        MobileAds.setRequestConfiguration(configuration)

        try {
            // From Android P, a WebView cannot share its data directory across processes. A
            // process whose name differs from the package name, meaning a process other than the
            // main one, gets its own suffix. That suffix must be set before that process creates
            // any WebView.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // If the process name is null, the !! throws and the catch below only logs it, so
                // no suffix is set.
                val processName = RKotUtils.getProcessName(this)!!
                Log.v("Android:", "processName: $processName")
                val pkgName = packageName
                if (pkgName != processName) {
                    WebView.setDataDirectorySuffix(processName)
                }
            }
        } catch (t: Throwable) {
            Log.v("Android:", "something went wrong with process webview")
        }
        try {
            // Ad audio follows the background-music setting. With music off, ads play at volume 0
            // and muted; with music on, they play at volume 0.5.
            if (!MediaDataStore.getInstance().isBgMusicEnabled) {
                MobileAds.setAppVolume(0.0f)
                MobileAds.setAppMuted(true)
            } else {
                MobileAds.setAppVolume(0.5f)
                MobileAds.setAppMuted(false)
            }
        } catch (throwable: Throwable) {

        }
    }

    /**
     * Builds the content view on the main thread, for both the first launch and later instances.
     * It returns early if the activity was destroyed before the background result arrived.
     */
    private fun onSuccessfullyInited(isPrivacyAccepted: Boolean) {
        try {
            if (this.isDestroyed) return
            val currentSkin = SkinsManager.getInstance().currentTheme
            // The theme is set before inflating, so the new layout is styled with the current
            // skin.
            setTheme(currentSkin.themeStyle)
            // Inflated by hand with no parent, so the whole view can be animated and then passed
            // to setContentView.
            val view = layoutInflater.inflate(R.layout.activity_main, null, false)
            // The temporary layout shows the skin image while the whole view fades in with
            // alpha_in.
            view.findViewById<View>(R.id.tempAnimatedBackgroundLayout)
                ?.setBackgroundResource(currentSkin.backgroundImage)
            view.findViewById<View>(R.id.tempAnimatedBackgroundLayout)?.visibility = View.VISIBLE
            val animation = AnimationUtils.loadAnimation(this, R.anim.alpha_in)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(p0: Animation?) {

                }

                // When the fade ends, the image moves from the temporary layout to the window
                // background and the layout is hidden. The window background is applied again
                // after 200 ms and once more 900 ms later, about 1100 ms after the fade ends.
                override fun onAnimationEnd(p0: Animation?) {
                    window?.setBackgroundDrawableResource(currentSkin.backgroundImage)
                    view.findViewById<View>(R.id.tempAnimatedBackgroundLayout)
                        ?.setBackgroundResource(0)
                    view.findViewById<View>(R.id.tempAnimatedBackgroundLayout)?.visibility =
                        View.GONE
                    view.postDelayed({
                        // Re-apply the window background after short delays
                        window?.setBackgroundDrawableResource(currentSkin.backgroundImage)
                        view.postDelayed({
                            window?.setBackgroundDrawableResource(currentSkin.backgroundImage)
                        }, 900)
                    }, 200)
                }

                override fun onAnimationRepeat(p0: Animation?) {

                }
            })
            // The animation is attached before the view is set as content, so it plays once the
            // view is first drawn.
            view.startAnimation(animation)

            setContentView(view)
            // Called only after setContentView, so the views of activity_main can be found.
            initAfterOnCreate()

            // Without privacy consent, neither the banner request nor silent sign-in happens here.
            if (isPrivacyAccepted) {
                refreshBanner()
                signInSilently()
            }

            // Reached only when nothing above threw. An exception is swallowed and leaves isInited
            // false, so the next creation goes through doInit again.
            isInited = true
        } catch (throwable: Throwable) {

        }
    }

    /**
     * Creates the SDK only once. Every call then applies the current ad consent, opting in when
     * consent is accepted and out otherwise, and calls connect again.
     */
    fun initTenjinIfNull() {
        if (tenjinSDK == null) {
            tenjinSDK = TenjinSDK.getInstance(this, "YOUR_TENJIN_API_KEY")
        }
        if (ProfileManager.isAdConsentAccepted()) {
            tenjinSDK?.optIn()
        } else {
            tenjinSDK?.optOut()
        }
        tenjinSDK?.connect()
    }

    /**
     * Only the shop button, which reports true, leads to goToShop. Closing or cancelling does
     * nothing more.
     */
    fun showRemoveAskDialog() {
        showInfoDialog(getString(R.string.remove_ads_ask_title), getString(R.string.remove_ads_ask_content),
            getString(R.string.shop), R.drawable.ic_shopping_cart_small, dismissCallback = {
                if (it == true) goToShop()
            })
    }

    fun goToShop() {
        // Navigation's Activity.findNavController throws if nav_host is not in the current layout,
        // so this works only after onSuccessfullyInited has set the content.
        val controller = findNavController(R.id.nav_host)
        // Each destination that can reach the shop needs its own action id here (the multiplayer
        // screens, which have none, go to the shop destination itself). Any other yields 0.
        val id = when (controller?.currentDestination?.id) {
            R.id.homeFragment -> R.id.action_homeFragment_to_shopFragment
            R.id.infinityLevelFragment -> R.id.action_InfinityLevelFragment_to_shopFragment
            R.id.relaxLevelFragment -> R.id.action_relaxLevelFragment_to_shopFragment
            R.id.infoFragment -> R.id.action_infoFragment_to_shopFragment
            R.id.skinsFragment -> R.id.action_skinsFragment_to_shopFragment
            R.id.levelLockedFragment -> R.id.action_levelLockedFragment_to_shopFragment
            R.id.freePlayColumnsSelectorFragment -> R.id.action_freePlayColumnsSelector_to_shopFragment
            R.id.freePlayLevelSelectorFragment -> R.id.action_freePlayLevelSelector_to_shopFragment
            R.id.infinityColumnsSelectorFragment -> R.id.action_infinityColumnsSelectorFragment_to_shopFragment
            R.id.multiplayerListRoomsFragment, R.id.multiplayerLevelFragment -> R.id.shopFragment
            else -> 0
        }
        controller?.navigate(id)
    }

    /**
     * The callback receives false from the main button, true from the second button and null from
     * a cancel. Only the main button is guarded by RClickUtils.allowClick. With just a title, the
     * dialog shows one line and the close button.
     */
    fun showInfoDialog(
        title: String?,
        subTitle: String? = null,
        button2Text: String? = null,
        button2Drawable: Int = 0,
        closeText: String? = null,
        closeDrawable: Int = 0,
        closable: Boolean = true,
        dismissCallback: ((Boolean?) -> Unit)? = null
    ) {
        val builder = AlertDialog.Builder(this)
        val layout = layoutInflater.inflate(R.layout.info_dialog, null, false)
        builder.setView(layout)
        // The builder is made non-cancelable, but setCancelable(closable) below on the created
        // dialog is what takes effect.
        builder.setCancelable(false)
        layout.findViewById<View>(R.id.button)?.setOnClickListener {
            if (RClickUtils.allowClick(50, true)) {
                alertDialog?.dismiss()
                dismissCallback?.invoke(false)
            }
        }
        // A null title or subtitle hides its view rather than showing empty text.
        if (title == null) layout.findViewById<View>(R.id.title_textView)?.visibility = View.GONE
        else {
            layout.findViewById<View>(R.id.title_textView)?.visibility = View.VISIBLE
            layout.findViewById<TextView>(R.id.title_textView)?.text = title
        }
        if (subTitle == null) layout.findViewById<View>(R.id.content_textView)?.visibility =
            View.GONE
        else {
            layout.findViewById<View>(R.id.content_textView)?.visibility = View.VISIBLE
            layout.findViewById<TextView>(R.id.content_textView)?.text = subTitle
        }
        // The second button exists only when button2Text is given, and its drawable only when
        // button2Drawable is non-zero.
        if (button2Text == null) layout.findViewById<View>(R.id.button2)?.visibility = View.GONE
        else {
            layout.findViewById<View>(R.id.button2)?.visibility = View.VISIBLE
            layout.findViewById<View>(R.id.button2)?.setOnClickListener {
                alertDialog?.dismiss()
                dismissCallback?.invoke(true)
            }
            layout.findViewById<TextView>(R.id.button2text)?.text = button2Text
            if (button2Drawable != 0) {
                layout.findViewById<TextView>(R.id.button2text)
                    ?.setCompoundDrawablesWithIntrinsicBounds(button2Drawable, 0, 0, 0)
            }
        }
        // closeText and closeDrawable only restyle the main button. Leaving them at null and 0
        // keeps the layout's own text and icon.
        if (closeText != null) {
            layout.findViewById<TextView>(R.id.close_textView)?.text = closeText
        }
        if (closeDrawable != 0) {
            layout.findViewById<TextView>(R.id.close_textView)
                ?.setCompoundDrawablesWithIntrinsicBounds(closeDrawable, 0, 0, 0)
        }
        // Dismissing the previous dialog fires its dismiss listener. If that dialog is the
        // rewarded waiting dialog, the pending ad is cancelled.
        alertDialog?.dismiss()
        alertDialog = builder.create()
        alertDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog?.setCancelable(closable)
        // A cancel happens only through the back button when closable is true, because touches
        // outside are ignored. The callback then receives null.
        alertDialog?.setOnCancelListener {
            dismissCallback?.invoke(null)
        }
        alertDialog?.setCanceledOnTouchOutside(false)
        alertDialog?.show()
    }

    /**
     * Shown while a rewarded ad is loading. Every way of closing it cancels the pending ad through
     * the dismiss listener, including dismissals made by the ad handlers and by later dialogs.
     */
    private fun showWaitingRewardedDialog() {
        val builder = AlertDialog.Builder(this)
        val layout = layoutInflater.inflate(R.layout.waiting_dialog, null, false)
        builder.setView(layout)
        builder.setCancelable(false)
        // The cancel button dismisses the dialog, which triggers cancelShowingAd through the
        // listener, then calls cancelShowingAd itself and publishes RewardEnd(false).
        layout.findViewById<View>(R.id.cancel_button)?.setOnClickListener {
            if (RClickUtils.allowClick(100, true)) {
                alertDialog?.dismiss()
                RewardedAdDataSource.getInstance(this).cancelShowingAd()
                RxBus.publish(AdsBus.RewardEnd(false))
            }
        }
        alertDialog?.dismiss()
        alertDialog = builder.create()
        alertDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog?.setCancelable(true)
        alertDialog?.setCanceledOnTouchOutside(false)
        alertDialog?.show()
        // The listeners are attached after show(), so they also cover dismissals made by other
        // code.
        alertDialog?.setOnDismissListener {
            RewardedAdDataSource.getInstance(this).cancelShowingAd()
        }
        // Back press cancels the dialog. Both this listener and the dismiss listener run, so the
        // ad is cancelled and RewardEnd(false) is published.
        alertDialog?.setOnCancelListener {
            RxBus.publish(AdsBus.RewardEnd(false))
        }
    }

    /**
     * The callback receives true only from the watch-ad button. The dismissed flag stops the
     * dismiss listener from calling it a second time after a button already has. For example,
     * tapping no-thanks yields a single false, while the close icon or back yields false through
     * the listener. The premium button leaves the dialog open.
     */
    fun showNoHintsDialog(hints: Int, dismissCallback: (Boolean) -> Unit) {
        var dismissed = false
        val builder = AlertDialog.Builder(this)
        val layout = layoutInflater.inflate(R.layout.no_hints_dialog, null, false)
        builder.setView(layout)
        builder.setCancelable(false)
        // The play-without-internet text is hidden when AIManager allows offline play.
        if (AIManager.getInstance().canPlayWithoutInternet())
            layout.findViewById<View>(R.id.playWithoutInternet_textView)?.visibility = View.GONE
        layout.findViewById<TextView>(R.id.title_textView)?.text =
            getString(R.string.no_hints_available_title, hints.toString())
        layout.findViewById<TextView>(R.id.watchAd_textView)?.text =
            getString(R.string.hints, hints.toString())
        // Both texts show the price BillingManager reports for the premium product id.
        layout.findViewById<TextView>(R.id.goPremium_textView)?.text =
            getString(R.string.go_premium) + "\n" + BillingManager.getInstance()
                .getPrice("net.selvovex.relax.connecter.premium")
        layout.findViewById<TextView>(R.id.orGetPremium_textView)?.text =
            getString(
                R.string.shop_title_price,
                BillingManager.getInstance().getPrice("net.selvovex.relax.connecter.premium")
            )
        layout.findViewById<View>(R.id.watchAd_button)?.setOnClickListener {
            if (RClickUtils.allowClick(100, true)) {
                dismissed = true
                alertDialog?.dismiss()
                dismissCallback(true)
            }
        }
        layout.findViewById<View>(R.id.noThanks_button)?.setOnClickListener {
            if (RClickUtils.allowClick(100, true)) {
                dismissed = true
                alertDialog?.dismiss()
                dismissCallback(false)
            }
        }
        layout.findViewById<View>(R.id.goPremium_button)?.setOnClickListener {
            if (RClickUtils.allowClick(100, true)) {
                BillingManager.getInstance()
                    .launchBillingFlow(this, "net.selvovex.relax.connecter.premium")
            }
        }
        layout.findViewById<View>(R.id.close_imageView)?.setOnClickListener {
            if (RClickUtils.allowClick(60, true)) {
                alertDialog?.dismiss()
            }
        }
        alertDialog?.dismiss()
        alertDialog = builder.create()
        alertDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog?.setCancelable(true)
        alertDialog?.show()
        alertDialog?.setOnDismissListener {
            if (!dismissed) dismissCallback(false)
        }
    }

    /**
     * Follows the same callback contract as showNoHintsDialog, using the unlock_skin_dialog layout
     * and its built-in title.
     */
    fun showSkinLockedDialog(dismissCallback: (Boolean) -> Unit) {
        var dismissed = false
        val builder = AlertDialog.Builder(this)
        val layout = layoutInflater.inflate(R.layout.unlock_skin_dialog, null, false)
        builder.setView(layout)
        builder.setCancelable(false)
        if (AIManager.getInstance().canPlayWithoutInternet())
            layout.findViewById<View>(R.id.playWithoutInternet_textView)?.visibility = View.GONE
        layout.findViewById<TextView>(R.id.goPremium_textView)?.text =
            getString(R.string.go_premium) + "\n" + BillingManager.getInstance()
                .getPrice("net.selvovex.relax.connecter.premium")
        layout.findViewById<TextView>(R.id.orGetPremium_textView)?.text =
            getString(
                R.string.shop_title_price,
                BillingManager.getInstance().getPrice("net.selvovex.relax.connecter.premium")
            )
        layout.findViewById<View>(R.id.watchAd_button)?.setOnClickListener {
            if (RClickUtils.allowClick(100, true)) {
                dismissed = true
                alertDialog?.dismiss()
                dismissCallback(true)
            }
        }
        layout.findViewById<View>(R.id.noThanks_button)?.setOnClickListener {
            if (RClickUtils.allowClick(100, true)) {
                dismissed = true
                alertDialog?.dismiss()
                dismissCallback(false)
            }
        }
        layout.findViewById<View>(R.id.goPremium_button)?.setOnClickListener {
            if (RClickUtils.allowClick(100, true)) {
                BillingManager.getInstance()
                    .launchBillingFlow(this, "net.selvovex.relax.connecter.premium")
            }
        }
        layout.findViewById<View>(R.id.close_imageView)?.setOnClickListener {
            if (RClickUtils.allowClick(60, true)) {
                alertDialog?.dismiss()
            }
        }
        alertDialog?.dismiss()
        alertDialog = builder.create()
        alertDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog?.setCancelable(true)
        alertDialog?.show()
        alertDialog?.setOnDismissListener {
            if (!dismissed) dismissCallback(false)
        }
    }

    /**
     * Reuses unlock_skin_dialog but replaces its title with the category text. The callback rules
     * match showSkinLockedDialog.
     */
    fun showCategoryLockedDialog(dismissCallback: (Boolean) -> Unit) {
        var dismissed = false
        val builder = AlertDialog.Builder(this)
        val layout = layoutInflater.inflate(R.layout.unlock_skin_dialog, null, false)
        builder.setView(layout)
        builder.setCancelable(false)
        if (AIManager.getInstance().canPlayWithoutInternet())
            layout.findViewById<View>(R.id.playWithoutInternet_textView)?.visibility = View.GONE
        layout.findViewById<TextView>(R.id.title_textView)?.text =
            getString(R.string.watch_ad_to_unlock_category)
        layout.findViewById<TextView>(R.id.goPremium_textView)?.text =
            getString(R.string.go_premium) + "\n" + BillingManager.getInstance()
                .getPrice("net.selvovex.relax.connecter.premium")
        layout.findViewById<TextView>(R.id.orGetPremium_textView)?.text =
            getString(
                R.string.shop_title_price,
                BillingManager.getInstance().getPrice("net.selvovex.relax.connecter.premium")
            )
        layout.findViewById<View>(R.id.watchAd_button)?.setOnClickListener {
            if (RClickUtils.allowClick(100, true)) {
                dismissed = true
                alertDialog?.dismiss()
                dismissCallback(true)
            }
        }
        layout.findViewById<View>(R.id.noThanks_button)?.setOnClickListener {
            if (RClickUtils.allowClick(100, true)) {
                dismissed = true
                alertDialog?.dismiss()
                dismissCallback(false)
            }
        }
        layout.findViewById<View>(R.id.goPremium_button)?.setOnClickListener {
            if (RClickUtils.allowClick(100, true)) {
                BillingManager.getInstance()
                    .launchBillingFlow(this, "net.selvovex.relax.connecter.premium")
            }
        }
        layout.findViewById<View>(R.id.close_imageView)?.setOnClickListener {
            if (RClickUtils.allowClick(60, true)) {
                alertDialog?.dismiss()
            }
        }
        alertDialog?.dismiss()
        alertDialog = builder.create()
        alertDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog?.setCancelable(true)
        alertDialog?.show()
        alertDialog?.setOnDismissListener {
            if (!dismissed) dismissCallback(false)
        }
    }

    /**
     * Every outcome counts as the rate-us prompt being shown and is reported to analytics. Only
     * the rate button, which reports true, opens the rating page. The null title hides the title
     * line.
     */
    private fun showRateUsDialog() {
        showInfoDialog(null, getString(R.string.rate_us_dialog_content), getString(R.string.rate_us), dismissCallback = { rateUs ->
            AIManager.getInstance().consumeRateUsShown()
            AnalyticsManager.getInstance().pushAskRateUs()
            if (rateUs == true) {
                RUtils.rateUs(this)
                AnalyticsManager.getInstance().pushAcceptedRateUs()
            }
        })
    }

    /**
     * The missing connection is reported to analytics before the dialog appears. The dialog's
     * callback does nothing.
     */
    private fun showNoNetworkDialog() {
        AnalyticsManager.getInstance().pushNoInternetConnection()
        showInfoDialog(
            getString(R.string.no_internet_connection),
            getString(R.string.game_needs_internet),
            dismissCallback = {

            })
    }

    /**
     * A banner is requested only for users without remove-ads from their second launch onward.
     * With totalLaunches at 1, or with remove-ads owned, bottomBanner is hidden. Nothing here
     * makes it visible again.
     */
    fun refreshBanner() {
        if (!BillingManager.getInstance().hasRemoveAds() && AIManager.getInstance().totalLaunches >= 2) {
            findViewById<AdView>(R.id.adView)?.loadAd(RewardedAdDataSource.createAdRequest())
        } else {
            findViewById<View>(R.id.bottomBanner)?.visibility = View.GONE
        }
    }
    
    /**
     * Called when the window gains or loses focus.
     * We use this to re-enable immersive mode when the user returns from other apps.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            enableImmersiveMode()
        }
    }
    
    /**
     * Enables immersive fullscreen mode to hide the navigation bar.
     * The navigation bar will automatically hide after a few seconds of inactivity.
     * User can swipe from the bottom edge to temporarily reveal it.
     */
    private fun enableImmersiveMode() {
        // The LAYOUT_ flags lay the content out as if the bars were already hidden, so the content
        // does not jump when the sticky bars briefly reappear.
        window.decorView.systemUiVisibility = (
            android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            or android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
        )
    }
    
    /**
     * Returns null until onSuccessfullyInited has set the content view.
     */
    override fun getBackgroundLayoutForSafeArea(): View? {
        return findViewById(R.id.background_layout)
    }
    
    /**
     * Handles deep links, including multiplayer room invites.
     * Stores the room ID in pendingDeepLinkRoomId.
     */
    private fun handleDeepLink(intent: Intent?) {
        // Intents without data are ignored. A matching link that has no roomId query parameter
        // leaves any earlier pending room id untouched.
        intent?.data?.let { deepLink ->
            RLogger.v("Deep link received: $deepLink")
            
            // Handle: connecter://multiplayer?roomId=... or https links whose path starts with /multiplayer
            val isValidDeepLink = (deepLink.scheme == "connecter" && deepLink.host == "multiplayer") ||
                    (deepLink.scheme == "https" && deepLink.host == "links.example" && 
                     deepLink.path?.startsWith("/multiplayer") == true)
            
            if (isValidDeepLink) {
                val roomId = deepLink.getQueryParameter("roomId")
                if (roomId != null) {
                    RLogger.v("Multiplayer room ID from deep link: $roomId")
                    pendingDeepLinkRoomId = roomId
                }
            }
        }
    }
}
