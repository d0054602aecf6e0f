/*
 * Tests hints, rewarded and interstitial ads, the rate-us, remove-ads and promotion dialogs, the
 * shop and premium, and the offline-start limit, all on a MainActivity launched through TestApp.
 * newInstall resets the process-wide objects first, so each test begins like a new install. The
 * tap helpers then drive the UI, and TestApp.settle advances the looper clock between steps.
 * Assertions read on-screen text, the latest showing dialog and AdsStandIn's lists of shown ads
 * and banner requests. Every view helper reads the field a, so launch() or firstLevel() must run
 * before any of them.
 */
package net.selvovex.relax.connecter

import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdsStandIn
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.games.GamesStandIn
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import kotlinx.coroutines.runBlocking
import net.selvovex.relax.connecter.ai.AIManager
import net.selvovex.relax.connecter.data.repository.*
import net.selvovex.relax.connecter.data.room.AppDatabase
import net.selvovex.relax.connecter.data.room.entities.LevelProgressEntity
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.fragments.BaseLevelFragment
import net.selvovex.relax.connecter.view.fragments.InfinityLevelFragment
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.utils.RSharedPreferences
import net.selvovex.relax.connecter.view.views.ConnectView
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.*
import kotlin.concurrent.thread

/**
 * Hints, ads, premium, shop. AIManager's and the timer's clocks and the rewarded ad's 15 s wait
 * follow the looper (instrumented packages, Rx computation on the main thread). Each test starts
 * as a new install: process-wide objects are forgotten.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["net.selvovex.relax.connecter.ai", "net.selvovex.relax.connecter.view.views"])
class HintsAdsShopTest {
    /**
     * Assigned by launch() or firstLevel(); v, text, s, top and dest all dereference it.
     */
    private lateinit var a: MainActivity

    @Before
    fun newInstall() {
        // With the Choreographer paused, animation frames advance only as the looper clock moves,
        // so each settle duration decides how far an animation gets.
        ShadowChoreographer.setPaused(true)
        // Sends Rx computation work to the main thread, so its delays run on the looper clock that
        // TestApp.settle moves.
        RxJavaPlugins.setComputationSchedulerHandler { AndroidSchedulers.mainThread() }
        // Reflection nulls the private static field instance of RSharedPreferences, so a value
        // held by an earlier test in this process is dropped.
        RSharedPreferences::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Nulls, by reflection, every static ProfileManager field whose name starts with "cache".
        ProfileManager::class.java.declaredFields.filter { it.name.startsWith("cache") }.forEach { it.isAccessible = true; it.set(null, null) }
        // For AIManager and BillingManager, the Companion object is treated as a
        // SingletonNoParamsHolder: its instance is nulled and its creator replaced by a lambda
        // that calls the class's private no-argument constructor.
        for (t in listOf(AIManager::class.java, BillingManager::class.java)) {
            val make = { t.getDeclaredConstructor().apply { isAccessible = true }.newInstance() }
            for ((name, value) in listOf("instance" to null, "creator" to make))
                SingletonNoParamsHolder::class.java.getDeclaredField(name).apply { isAccessible = true }.set(t.getField("Companion").get(null), value)
        }
        // Room's clearAllTables rejects the main thread, so it runs on a worker thread that is
        // joined at once, before anything launches.
        thread { AppDatabase.getDatabase(MainApplication.appContext!!).clearAllTables() }.join()
        AdsStandIn.reset()
    }

    @After
    fun close() {
        // Wrapped in runCatching so a failing teardown does not fail the test; the ?. calls skip
        // the teardown when nothing was launched.
        runCatching { TestApp.controller?.pause()?.stop()?.destroy() }
        // Drops the computation scheduler handler that newInstall installed.
        RxJavaPlugins.reset()
    }

    private fun prefs() = RSharedPreferences.getInstance()
    private fun launch() { a = TestApp.launch(privacyAccepted = true) }
    /**
     * The primary fragment inside the nav host, which is the screen currently shown.
     */
    private fun top() = (a.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).childFragmentManager.primaryNavigationFragment
    private fun dest() = TestApp.nav(a).currentDestination?.id
    private fun v(id: Int) = a.findViewById<View>(id)!!
    private fun text(id: Int) = (v(id) as TextView).text.toString()
    /**
     * Returns only a dialog that is still showing, so a closed dialog reads as null.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    /**
     * Fails with a null-pointer error when no dialog is showing, which also counts as a failed
     * check.
     */
    private fun says(view: Int, str: Int, vararg args: Any) = assertEquals(s(str, *args), dialog()!!.findViewById<TextView>(view)!!.text.toString())
    private fun s(id: Int, vararg args: Any) = a.getString(id, *args)
    private fun hints() = GlobalContext.get().get<ProfileRepo>()
    private fun interstitials() = AdsStandIn.shownAds.count { it is InterstitialAd }
    /**
     * Each step reports one action to AIManager and settles 100 ms, so the ad and dialog counters
     * move one step at a time.
     */
    private fun act(n: Int) = repeat(n) { AIManager.getInstance().onOtherAction(); TestApp.settle(100) }
    private fun up() { TestApp.nav(a).navigateUp(); TestApp.settle(500) }

    /**
     * RClickUtils.resetClick runs before every click so the previous tap has no bearing on this
     * one.
     */
    private fun tap(view: View, ms: Long = 400) { RClickUtils.resetClick(); view.performClick(); TestApp.settle(ms) }
    private fun tap(id: Int, ms: Long = 400) = tap(v(id), ms)
    private fun tapDialog(id: Int, ms: Long = 400) = tap(dialog()!!.findViewById<View>(id)!!, ms)

    private fun level(): BaseLevelFragment<*> {
        // Waits up to six settle rounds for a level fragment whose grid has cells, then gives 600
        // ms more for the level to finish appearing.
        repeat(6) { TestApp.settle { ((top() as? BaseLevelFragment<*>)?.gridLayout?.childCount ?: 0) > 0 } }
        TestApp.settle(600)
        return top() as BaseLevelFragment<*>
    }

    // a fresh install: accepting the privacy screen opens the first relax level
    private fun firstLevel(): BaseLevelFragment<*> {
        // Privacy is reset to not accepted so the launch shows the privacy screen, whose accept
        // button leads into the first level.
        ProfileManager.setPrivacyAccepted(false)
        a = TestApp.launch()
        tap(R.id.accept_button)
        return level()
    }

    /**
     * Home's infinity button, then the difficulty button, then the button of whichever dialog
     * appears (rules or category lock).
     */
    private fun infinity(button: Int): BaseLevelFragment<*> {
        tap(R.id.infinityMode_button)
        tap(button)
        tapDialog(R.id.button)
        return level()
    }

    /**
     * Counts the grid cells whose ConnectView already shows its correct image.
     */
    private fun fixed(f: BaseLevelFragment<*>) = f.gridLayout!!.let { g -> (0 until g.childCount).count { (g.getChildAt(it) as ConnectView).isCorrectImage() } }

    /**
     * Waits for the label, then asserts it, so a timeout fails with the expected and actual text.
     */
    private fun hintsShown(n: String) { TestApp.settle { text(R.id.hints_value) == n }; assertEquals(n, text(R.id.hints_value)) }

    @Test
    fun freshInstallHintsGoOnePerLevelAndAnAdGivesMore() {
        val f = firstLevel()
        // On a fresh install the banner is hidden and never requested.
        assertTrue(v(R.id.bottomBanner).visibility == View.GONE && AdsStandIn.bannerRequests.isEmpty())
        hintsShown("x2")
        tap(R.id.hint_layout)
        hintsShown("x1")
        // 9 / 2 is integer division, so at least 4 cells must be fixed. A disabled hint button
        // means one hint per level.
        assertTrue(fixed(f) >= 9 / 2 && !v(R.id.hint_layout).isEnabled)
        tap(R.id.bottomRestart_imageView, 800)
        // Restarting the level re-enables the hint button.
        assertTrue(v(R.id.hint_layout).isEnabled)
        tap(R.id.hint_layout)
        hintsShown("x0")
        tap(R.id.bottomRestart_imageView, 800)
        tap(R.id.hint_layout)
        // At x0 a tap opens the no-hints dialog, whose title carries "2", the number of hints an
        // ad grants.
        says(R.id.title_textView, R.string.no_hints_available_title, "2")
        tapDialog(R.id.watchAd_button, 1000)
        assertEquals(1, AdsStandIn.shownAds.count { it is RewardedAd })
        says(R.id.content_textView, R.string.hints_rewarded, "2")
        // "use 1 hint": one of the two at once
        tapDialog(R.id.button2)
        hintsShown("x1")
        // Two granted, one used at once, leaves x1, and the level keeps playing.
        assertTrue(fixed(f) >= 9 / 2 && !v(R.id.hint_layout).isEnabled && f.levelViewModel.isPlaying)
    }

    @Test
    fun noHintsDialogResumesTheLevelAndGivesNothingWithoutAReward() {
        launch()
        hints().setHints(0)
        // Hints are set to 0 before the run, so the first hint tap opens the no-hints dialog.
        val timer = (infinity(R.id.button_easy) as InfinityLevelFragment).rTimerView!!
        hintsShown("x0")
        // Reads the remaining seconds, settles 2 s and reports whether the count dropped.
        fun running() = timer.remainingSecondsNow.let { l -> TestApp.settle(2000); timer.remainingSecondsNow < l }
        // the timer stands while the dialog is open
        tap(R.id.hint_layout)
        assertTrue(!running())
        tapDialog(R.id.noThanks_button)
        assertTrue(dialog() == null && running())
        tap(R.id.hint_layout)
        tapDialog(R.id.close_imageView)
        assertTrue(dialog() == null && running())
        // "watch ad" that brings no reward: the dialog titled [title], closed with its button
        fun watchAdFor(title: Int, ms: Long) {
            tap(R.id.hint_layout)
            tapDialog(R.id.watchAd_button, ms)
            says(R.id.title_textView, title)
            tapDialog(R.id.button)
        }
        // no ad to show: its message after 15 s
        AdsStandIn.fill = false
        // 16 s covers the 15 s wait for an ad, with 1 s to spare.
        watchAdFor(R.string.cannot_load_rewarded, 16_000)
        assertTrue(running())
        // an ad closed before its end: its message
        AdsStandIn.fill = true
        AdsStandIn.earnReward = false
        watchAdFor(R.string.rewarded_canceled, 1000)
        // The cancelled ad still counts as one shown rewarded ad.
        assertTrue(running() && AdsStandIn.shownAds.count { it is RewardedAd } == 1)
        // an ad that fails to show: the message of no ad
        AdsStandIn.showFails = true
        watchAdFor(R.string.cannot_load_rewarded, 1000)
        assertTrue(running())
        // None of the three paths added a hint.
        hintsShown("x0")
    }

    @Test
    fun interstitialsKeepTheirGapsAndTheBannerComesFromLaunchTwo() {
        // With one earlier launch stored, this launch shows the banner and requests it exactly
        // once.
        prefs().setInt("total_launches", 1)
        launch()
        assertTrue(v(R.id.bottomBanner).visibility == View.VISIBLE && AdsStandIn.bannerRequests.size == 1)
        // first day: 40 s and 10 actions before the first, 40 s and 8 actions between the next
        val seen = listOf(11 to 0L, 1 to 40_000L, 7 to 40_000L, 1 to 0L, 8 to 0L).map { (n, wait) -> TestApp.settle(wait); act(n); interstitials() }
        assertEquals(listOf(0, 1, 1, 2, 2), seen)
    }

    @Test
    fun rateUsRemoveAdsAndPromotionComeByTheRules() {
        prefs().setInt("total_launches", 3)
        // First launch set three days back (3 × 86 400 000 ms).
        prefs().setLong("first_launch_timestamp", ShadowSystem.currentTimeMillis() - 3 * 86_400_000L)
        ProfileManager.isFirstTimeMultiplayer = false
        val done = (1..101).map { LevelProgressEntity("relax_4x4_$it", columns = 4, levelNumber = it, isCompleted = true) }
        // The 101 completed levels are inserted on a worker thread, joined before launch.
        thread { runBlocking { AppDatabase.getDatabase(MainApplication.appContext!!).levelProgressDao().insertAll(done) } }.join()
        GamesStandIn.signIn(null)
        launch()
        // Home was action 1: rate us at 11
        act(9)
        assertEquals(null, dialog())
        // act(9) plus Home makes 10 actions with no dialog; the next one brings rate us.
        act(1)
        says(R.id.content_textView, R.string.rate_us_dialog_content)
        tapDialog(R.id.button2)
        // Its second button starts an activity on the store URI for this package.
        assertEquals("market://details?id=${a.packageName}", shadowOf(a).nextStartedActivity.dataString)
        // remove ads 12 actions later, here on a multiplayer screen: "shop" opens the shop
        act(11)
        assertEquals(null, dialog())
        // After 11 more actions, this tap into multiplayer is the next action, and it brings the
        // remove-ads dialog.
        tap(R.id.multiplayer_button, 1000)
        says(R.id.title_textView, R.string.remove_ads_ask_title)
        tapDialog(R.id.button2)
        assertEquals(R.id.shopFragment, dest())
        // the promotion beyond 30 actions, 12 after the last: an ad for 5 hints
        up()
        // After navigating up, 10 actions show nothing; one more brings the promotion.
        act(10)
        assertEquals(null, dialog())
        act(1)
        says(R.id.title_textView, R.string.limited_promotion)
        tapDialog(R.id.button2, 1000)
        says(R.id.content_textView, R.string.hints_rewarded, "5")
        tapDialog(R.id.button)
        // 7 is the 2 hints of a new install plus the 5 from the promotion ad.
        TestApp.settle { hints().getHints() == 7 }
        assertEquals(7, hints().getHints())
    }

    @Test
    fun shopCannotSellHereAndOnlyAPurchaseGivesPremium() {
        prefs().setInt("total_launches", 1)
        launch()
        tap(R.id.shop_imageView)
        // The price argument is empty because no product price is available here.
        assertEquals(s(R.string.shop_title_price, ""), text(R.id.title_textView))
        tap(R.id.goPremium_button)
        says(R.id.title_textView, R.string.no_billing_error)
        assertTrue(!BillingManager.getInstance().hasRemoveAds())
        tapDialog(R.id.button)
        up()
        // paid: a purchase as the billing library reports it
        val purchase = Purchase("{\"productId\":\"net.selvovex.relax.connecter.premium\",\"purchaseState\":1,\"purchaseToken\":\"t\",\"acknowledged\":true}", "")
        // Response code 0 is the billing library's OK.
        BillingManager.getInstance().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), mutableListOf(purchase))
        TestApp.settle(500)
        says(R.id.content_textView, R.string.premium_user_bought)
        assertEquals(View.GONE, v(R.id.bottomBanner).visibility)
        // 40 s and 12 actions would meet the interstitial gaps of the interstitial test, yet
        // premium shows none.
        TestApp.settle(40_000)
        act(12)
        assertEquals(0, interstitials())
        tap(R.id.shop_imageView)
        assertTrue(text(R.id.title_textView) == s(R.string.shop_title_already_premium) && v(R.id.goPremium_button).visibility == View.GONE)
        up()
        val f = infinity(R.id.button_hard)
        hints().setHints(0)
        // Premium shows ∞ even with the stored hints at 0.
        hintsShown("∞")
        tap(R.id.hint_layout)
        // A hint gives no dialog and fixes at least half of the hard grid (integer division).
        assertTrue(dialog() == null && fixed(f) >= f.levelViewModel.columns * f.levelViewModel.columns / 2)
    }

    @Test
    @Suppress("DEPRECATION")
    fun fiveOfflineLevelStartsInARowEndTheLevel() {
        // Turns off play without a network, so offline level starts are counted.
        prefs().setBoolean("can_play_without_net", false)
        val cm = MainApplication.appContext!!.getSystemService(ConnectivityManager::class.java)!!
        // Kept so the network can be restored to its earlier state.
        val online = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        val f = firstLevel()
        fun restart() = tap(R.id.bottomRestart_imageView, 800)
        // The first start and three restarts are all offline.
        repeat(3) { restart() }
        shadowOf(cm).setActiveNetworkInfo(online)
        restart()
        shadowOf(cm).setActiveNetworkInfo(null)
        // the online start broke the row: five more offline starts are still played
        repeat(5) { restart() }
        assertTrue(f.levelViewModel.isPlaying && dialog() == null)
        restart()
        says(R.id.title_textView, R.string.no_internet_connection)
        // The sixth offline restart stops the level and hides its grid behind the dialog.
        assertTrue(!f.levelViewModel.isPlaying && f.gridLayout!!.visibility == View.INVISIBLE)
        // The dialog's button leaves the relax level screen.
        tapDialog(R.id.button, 800)
        assertTrue(dest() != R.id.relaxLevelFragment)
    }
}
