/*
 * Drives first and later app starts through the UI under Robolectric. Each FirstStartTest test
 * begins with newInstall, which nulls singletons by reflection, resets GamesStandIn and
 * AdsStandIn, signs out of FirebaseAuth and runs newProcess. tearDown destroys whatever activity
 * was launched. The top-level helpers click and back act and then settle 400 ms; dest reads the
 * current navigation destination; rereadProfile drops ProfileManager's cached fields, so the next
 * read comes from stored values. FirstStartReturningPlayerTest sets the stored launch count and
 * skin before launching.
 */
package net.selvovex.relax.connecter

import android.app.AlarmManager
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdsStandIn
import com.google.android.gms.games.GamesStandIn
import com.google.firebase.auth.FirebaseAuth
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.data.repository.BillingManager
import net.selvovex.relax.connecter.data.repository.InterstitialAdDataSource
import net.selvovex.relax.connecter.data.repository.ProfileManager
import net.selvovex.relax.connecter.data.repository.ProfileRepo
import net.selvovex.relax.connecter.data.repository.Skins
import net.selvovex.relax.connecter.data.repository.SkinsManager
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.utils.RSharedPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** First start (privacy and ad consent), Home, Info and the start-up work, each test on a fresh install. */
@RunWith(RobolectricTestRunner::class)
class FirstStartTest {

    @Before
    fun setUp() = newInstall()

    @After
    fun tearDown() {
        // ?. skips the teardown when controller is null, and nulling it keeps a later test from
        // reusing this activity.
        TestApp.controller?.pause()?.stop()?.destroy()
        TestApp.controller = null
    }

    @Test
    fun privacyScreenAcceptOpensTutorialAndLaterStartsOpenHome() {
        var a = TestApp.launch()
        assertEquals(R.id.adNetworkFragment, dest(a))
        assertEquals(View.GONE, a.findViewById<View>(R.id.close_imageView).visibility)
        // The entry is kept so that, after back, identity can show that the same privacy entry is
        // still on top and no new one replaced it.
        val privacy = TestApp.nav(a).currentBackStackEntry
        back(a) // not closable: back keeps the screen
        assertSame(privacy, TestApp.nav(a).currentBackStackEntry)
        click(a, R.id.privacyPolicy_button)
        assertIntent(a, Intent.ACTION_VIEW, "https://studio.example/privacy-policy.html")

        click(a, R.id.accept_button)
        assertTrue(ProfileManager.isPrivacyAccepted())
        assertTutorialLevel(a)
        // The first back on a level only warns, as FreePlayTest.playingALevel checks; the second
        // leaves the level, and it must land on Home rather than on the privacy entry.
        back(a); back(a) // leaving the level leads Home, not back to the privacy screen
        assertEquals(R.id.homeFragment, dest(a))
        assertTrue(a.findViewById<View>(R.id.freePlay_button).hasOnClickListeners())

        // newProcess, not newInstall, keeps the stored acceptance, so the relaunch must go
        // straight to Home.
        TestApp.controller!!.pause().stop().destroy()
        newProcess()
        a = TestApp.launch()
        assertEquals(R.id.homeFragment, dest(a))
    }

    @Test
    fun privacyOptionsShowStoredAdConsentAndAcceptStoresBoth() {
        // Stored true and the cache cleared before launch, so the options switch must start
        // checked. One tap turns it off, and after accept the reread must show consent false and
        // privacy accepted.
        ProfileManager.setAdConsentAccepted(true)
        rereadProfile()
        val a = TestApp.launch()
        click(a, R.id.options_button)
        assertEquals(R.id.adNetworkOptionsFragment, dest(a))
        val switch = a.findViewById<SwitchCompat>(R.id.ads_switch)
        assertTrue(switch.isChecked)
        switch.performClick()
        click(a, R.id.accept_button)
        rereadProfile()
        assertFalse(ProfileManager.isAdConsentAccepted())
        assertTrue(ProfileManager.isPrivacyAccepted())
        assertTutorialLevel(a)
    }

    @Test
    fun homeButtonsOpenTheirScreens() {
        val a = TestApp.launch(true)
        // Each pair is a Home button and the screen it must open. The back after each must land on
        // Home so the next button is tapped from there.
        for ((button, screen) in listOf(R.id.freePlay_button to R.id.freePlayColumnsSelectorFragment,
            R.id.infinityMode_button to R.id.infinityColumnsSelectorFragment, R.id.skins_button to R.id.skinsFragment,
            R.id.shop_imageView to R.id.shopFragment, R.id.info_imageView to R.id.infoFragment,
            R.id.playGames_imageView to R.id.playGamesFragment)) {
            click(a, button)
            assertEquals(screen, dest(a))
            back(a)
            assertEquals(R.id.homeFragment, dest(a))
        }
        click(a, R.id.multiplayer_button) // signed out: the sign-in dialog
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun homeSoundButtonCyclesAndVibrationButtonToggles() {
        val a = TestApp.launch(true)
        val m = MediaDataStore.getInstance()
        // (music, effects, icon) after each tap: music only, effects only, all off, all on
        for ((music, effects, icon) in listOf(Triple(true, false, R.drawable.ic_sound_on_1),
            Triple(false, true, R.drawable.ic_sound_on_2), Triple(false, false, R.drawable.ic_sound_off),
            Triple(true, true, R.drawable.ic_sound_on_all))) {
            // After the four taps the cycle is back at all on, the state it started from.
            click(a, R.id.sound_imageView)
            assertEquals(icon, iconOf(a, R.id.sound_imageView))
            rereadProfile()
            assertEquals(music to effects, m.isBgMusicEnabled to m.isSoundEnabled)
        }
        // Vibration starts on: the first tap must turn it off and the second back on.
        for ((on, icon) in listOf(false to R.drawable.ic_vibration_off, true to R.drawable.ic_vibration_on)) {
            click(a, R.id.vibration_imageView)
            assertEquals(icon, iconOf(a, R.id.vibration_imageView))
            rereadProfile()
            assertEquals(on, m.isVibrationEnabled)
        }
    }

    @Test
    fun infoButtonsReviewConsentAndClose() {
        val a = TestApp.launch(true)
        click(a, R.id.info_imageView)
        assertEquals("3.1", a.findViewById<TextView>(R.id.version_textView).text.toString())
        click(a, R.id.rateUs_button)
        assertIntent(a, Intent.ACTION_VIEW, "market://details?id=${a.packageName}")
        click(a, R.id.contactDeveloper_button)
        assertIntent(a, Intent.ACTION_SENDTO, "mailto:support@developer.example")

        // Opened from Info, the consent screen shows its close icon and back returns to Info. On
        // first start, by contrast, it had no close icon and ignored back.
        click(a, R.id.reviewAdConsent_button)
        assertEquals(R.id.adNetworkFragment, dest(a))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.close_imageView).visibility)
        back(a) // closable: back returns
        assertEquals(R.id.infoFragment, dest(a))
        click(a, R.id.reviewAdConsent_button)
        click(a, R.id.close_imageView)
        assertEquals(R.id.infoFragment, dest(a))
        // This close leaves Info for Home; the final back then checks that back from Info also
        // lands on Home.
        click(a, R.id.close_imageView)
        assertEquals(R.id.homeFragment, dest(a))
        click(a, R.id.info_imageView)
        back(a)
        assertEquals(R.id.homeFragment, dest(a))
    }

    @Test
    fun startUpWorkBeforeAndAfterPrivacyAccepted() {
        // Checks the start-up work expected before the privacy screen is accepted, and that
        // sign-in waits until accept is tapped.
        GamesStandIn.signIn(null) // a player account on the device
        val a = TestApp.launch()
        assertNotNull(GlobalContext.get().getOrNull<ProfileRepo>())
        assertEquals(2, RSharedPreferences.getInstance().getInt("hints_for_watch_ad", 0)) // remote config read
        assertEquals(5, shadowOf(a.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
        assertTrue(InterstitialAdDataSource.getInstance().isAdAvailable()) // preloaded
        assertSkin(a, Skins.SKIN_MULTICOLOR4)
        assertFalse(a.isSignedIn())

        click(a, R.id.accept_button)
        assertTrue(a.isSignedIn())
        // first launch: no banner
        assertEquals(View.GONE, a.findViewById<View>(R.id.bottomBanner).visibility)
        assertTrue(AdsStandIn.bannerRequests.isEmpty())
    }
}

/** A later start of a returning player: Home, the stored skin, the banner (until premium) and silent sign-in. */
@RunWith(RobolectricTestRunner::class)
class FirstStartReturningPlayerTest {

    @Test
    fun laterStartOpensHomeWithStoredSkinBannerAndSignIn() {
        // total_launches 1 makes this a later start, where the banner is expected; THEME_ID stores
        // the dark red skin that must be applied at launch.
        RSharedPreferences.getInstance().setInt("total_launches", 1)
        RSharedPreferences.getInstance().setInt(SkinsManager.THEME_ID, Skins.SKIN_DARK_RED.id)
        GamesStandIn.signIn(null)
        val a = TestApp.launch(true)
        assertEquals(R.id.homeFragment, dest(a))
        assertSkin(a, Skins.SKIN_DARK_RED)
        // Waits until FirebaseAuth reports a current user before asserting that the activity is
        // signed in.
        TestApp.settle { FirebaseAuth.getInstance().currentUser != null }
        assertTrue(a.isSignedIn())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.bottomBanner).visibility)
        assertEquals(1, AdsStandIn.bannerRequests.size)

        // A purchase of the premium product id is handed straight to onPurchasesUpdated with an OK
        // result. After 300 ms the banner must be gone.
        BillingManager.getInstance().onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            mutableListOf(Purchase("{\"productId\":\"net.selvovex.relax.connecter.premium\",\"purchaseState\":1," +
                "\"purchaseToken\":\"t\",\"acknowledged\":true}", "")))
        TestApp.settle(300)
        assertEquals(View.GONE, a.findViewById<View>(R.id.bottomBanner).visibility)
        TestApp.controller!!.pause().stop().destroy()
    }
}

/** Empty stored values and no signed-in player, as after installing. */
private fun newInstall() {
    // The fields are static, hence the null receiver; nulling them keeps state from an earlier
    // test out of this one.
    RSharedPreferences::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    SkinsManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    GamesStandIn.reset()
    AdsStandIn.reset()
    FirebaseAuth.getInstance().signOut()
    newProcess()
}

/** A new process: the app initialises again and reads the profile from the stored values. */
private fun newProcess() {
    rereadProfile()
    MainActivity.isInited = false
}

/**
 * Nulls every declared ProfileManager field whose name starts with "cache", whatever their number,
 * so a new cache field is covered as long as it keeps that prefix.
 */
private fun rereadProfile() = ProfileManager::class.java.declaredFields.filter { it.name.startsWith("cache") }
    .forEach { it.isAccessible = true; it.set(null, null) }

private fun dest(a: MainActivity) = TestApp.nav(a).currentDestination?.id

private fun click(a: MainActivity, id: Int) {
    // Resets RClickUtils before every tap, because the tests tap many views in quick succession.
    RClickUtils.resetClick()
    a.findViewById<View>(id).performClick()
    TestApp.settle(400)
}

private fun back(a: MainActivity) {
    a.onBackPressedDispatcher.onBackPressed()
    TestApp.settle(400)
}

/**
 * Compares icons by the resource id Robolectric recorded when the drawable was created, not by
 * pixels.
 */
private fun iconOf(a: MainActivity, id: Int) = shadowOf(a.findViewById<ImageView>(id).drawable).createdFromResId

private fun assertIntent(a: MainActivity, action: String, data: String) {
    // nextStartedActivity takes the oldest started intent off Robolectric's queue, so consecutive
    // calls check the started intents in order.
    val intent = shadowOf(a).nextStartedActivity
    assertEquals(action, intent.action)
    assertEquals(data, intent.dataString)
}

private fun assertTutorialLevel(a: MainActivity) {
    assertEquals(R.id.relaxLevelFragment, dest(a))
    // The tutorial level must be 3 columns and level 1 with showTutorial set, read from the
    // arguments of the current back stack entry.
    val args = TestApp.nav(a).currentBackStackEntry!!.arguments!!
    assertEquals(listOf(3, 1), listOf(args.getInt("columns"), args.getInt("levelNumber")))
    assertTrue(args.getBoolean("showTutorial"))
}

/** The activity runs in the skin's theme on the skin's window background. */
private fun assertSkin(a: MainActivity, skin: Skins) {
    // Compares the theme resource id the activity was given and the resource id the window
    // background was created from.
    assertEquals(skin.themeStyle, shadowOf(a).callGetThemeResId())
    assertEquals(skin.backgroundImage, shadowOf(a.window.decorView.background).createdFromResId)
}
