/*
 * Tests the Skins screen reached from Home. Each test launches MainActivity through TestApp and
 * taps rows of the skins list that openSkins lays out tall enough to bind every row. Locked skins
 * open a dialog whose texts dialogText() collects while settle waits. assertApplied compares the
 * background_image_color of the activity's theme and of its window background with the skin's own
 * theme style. setUp clears the stored-value, Play Games and SkinsManager singletons, so each test
 * starts with the default skin, while the ad source and premium carry over as the class comment
 * describes.
 */
package net.selvovex.relax.connecter

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.AdsStandIn
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.games.GamesStandIn
import net.selvovex.relax.connecter.data.repository.BillingManager
import net.selvovex.relax.connecter.data.repository.PlayGamesManager
import net.selvovex.relax.connecter.data.repository.Skins
import net.selvovex.relax.connecter.data.repository.SkinsManager
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.utils.RSharedPreferences
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Home -> Skins: the list, choosing a skin (kept after a restart, counted for the "use 3 themes"
 * achievement) and a locked skin used through a rewarded ad. Tests of this class share the
 * process: the rewarded-ad source keeps the first activity it saw and premium cannot be undone,
 * so the ad test runs first and the premium check last (names sort a, b, c).
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class SkinsTest {

    /** Each test as a fresh install: empty stored values, signed out. */
    @Before
    fun setUp() {
        // Nulls the cached RSharedPreferences by reflection, so stored values start out empty.
        RSharedPreferences::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        GamesStandIn.reset()
        AdsStandIn.reset()
        PlayGamesManager.clearCache()
        // Drops SkinsManager so it is rebuilt from this test's empty storage, with the default
        // skin current.
        newProcessSkinsManager()
    }

    @After
    fun tearDown() {
        // Finishes the activity; the next launch replaces the controller.
        TestApp.controller?.pause()?.stop()?.destroy()
    }

    @Test
    fun a_lockedSkinOpensDialogAdAppliesItPremiumStartsBilling() {
        val a = TestApp.launch(true)
        // A skin that is not unlocked by default, so tapping it opens the unlock dialog.
        val locked = Skins.SKIN_DARK_PURPLE

        // the user closes the ad early: no reward, the skin is not applied
        AdsStandIn.earnReward = false
        tapSkin(openSkins(a), locked)
        // With earnReward false, the ad closes without a reward and the dialog turns to the
        // rewarded_canceled text.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.watchAd_button))
        TestApp.settle { dialogText().contains(a.getString(R.string.rewarded_canceled)) }
        assertTrue(dialogText(), dialogText().contains(a.getString(R.string.rewarded_canceled)))
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button))
        // SKIN_MULTICOLOR4 is the current skin on a fresh install, and a cancelled ad leaves it in
        // place.
        assertEquals(Skins.SKIN_MULTICOLOR4, SkinsManager.getInstance().currentTheme)

        // watched to the end: applied, stored, back Home
        AdsStandIn.earnReward = true
        // The list is still shown after the dialog closes, so it is tapped without opening Skins
        // again.
        tapSkin(a.findViewById(R.id.recyclerView), locked)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.watchAd_button))
        TestApp.settle { TestApp.nav(a).currentDestination?.id == R.id.homeFragment }
        // One rewarded ad for each of the two attempts.
        assertEquals(2, AdsStandIn.shownAds.count { it is RewardedAd })
        assertEquals(locked, SkinsManager.getInstance().currentTheme)
        // The choice is stored under THEME_ID as the skin's id, which a restart reads back.
        assertEquals(locked.id, RSharedPreferences.getInstance().getInt(SkinsManager.THEME_ID))
        assertApplied(a, locked)

        // "Go premium": the billing flow starts; without a store it reports billing unavailable
        tapSkin(openSkins(a), Skins.SKIN_BROWN)
        click(ShadowDialog.getLatestDialog().findViewById(R.id.goPremium_button))
        TestApp.settle { dialogText().contains(a.getString(R.string.no_billing_error)) }
        assertTrue(dialogText(), dialogText().contains(a.getString(R.string.no_billing_error)))
        // A billing failure leaves the skin unlocked by the ad current.
        assertEquals(locked, SkinsManager.getInstance().currentTheme)
    }

    @Test
    fun b_chosenSkinIsAppliedKeptAfterRestartAndThirdChangeUnlocksAchievement() {
        // Signed in, so the achievement unlock reaches GamesStandIn.
        GamesStandIn.signIn(null)
        var a = TestApp.launch(true)
        val achievement = a.getString(R.string.achievement_use_3_themes)
        tapSkin(openSkins(a), Skins.SKIN_DARK_RED)
        assertEquals(R.id.homeFragment, TestApp.nav(a).currentDestination?.id)
        assertApplied(a, Skins.SKIN_DARK_RED)

        // A restart: the activity is destroyed, SkinsManager dropped and isInited cleared, so
        // launch waits for a fresh start-up.
        TestApp.controller!!.pause().stop().destroy()
        newProcessSkinsManager()
        MainActivity.isInited = false
        a = TestApp.launch(true)
        // The window background is applied after start-up, so it is polled for.
        TestApp.settle { windowColor(a) == skinColor(a, Skins.SKIN_DARK_RED) }
        assertApplied(a, Skins.SKIN_DARK_RED)

        tapSkin(openSkins(a), Skins.SKIN_WHITE)
        TestApp.settle(300)
        // Two changes so far, DARK_RED before the restart and WHITE after it; the achievement must
        // not be unlocked yet.
        assertFalse(achievement in GamesStandIn.unlockedAchievements)
        tapSkin(openSkins(a), Skins.SKIN_DARK_BLACK)
        // DARK_BLACK is the third change. It unlocks the achievement, which shows the count
        // survived the restart.
        TestApp.settle { achievement in GamesStandIn.unlockedAchievements }
        assertTrue(achievement in GamesStandIn.unlockedAchievements)
        assertApplied(a, Skins.SKIN_DARK_BLACK)
    }

    @Test
    fun c_listShowsAllSkinsInTheirThemesCurrentMarkedLockedMarked() {
        val a = TestApp.launch(true)
        var list = openSkins(a)
        assertEquals(Skins.values().size, list.adapter!!.itemCount)
        assertEquals(28, Skins.values().size)
        for ((i, skin) in Skins.values().withIndex()) {
            val item = list.findViewHolderForAdapterPosition(i)!!.itemView
            // Each row's background uses its skin's background_image_color.
            assertEquals(skin.name, skinColor(a, skin), colorOf(item.findViewById<View>(R.id.background_image).background))
            // Only the current skin, the default on a fresh install, shows a check mark.
            assertEquals(skin.name, skin == Skins.SKIN_MULTICOLOR4, item.findViewById<ImageView>(R.id.checkbox_imageView).drawable != null)
            // A lock image shows exactly for skins not unlocked by default.
            assertEquals(skin.name, !skin.unlockedByDefault, item.findViewById<View>(R.id.lock_image).background != null)
        }

        // A purchase of the premium product with an OK response, delivered straight to
        // BillingManager's listener as the billing library would deliver it.
        BillingManager.getInstance().onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            mutableListOf(Purchase("{\"productId\":\"net.selvovex.relax.connecter.premium\",\"purchaseState\":1," +
                "\"purchaseToken\":\"t\",\"acknowledged\":true}", "")))
        // Leaving and reopening Skins rebinds the rows, so the locks reflect premium.
        click(a.findViewById(R.id.back_imageView))
        list = openSkins(a)
        for (i in Skins.values().indices) {
            assertEquals(null, list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.lock_image).background)
        }
    }

    /** A new process builds SkinsManager again from the stored values. */
    private fun newProcessSkinsManager() {
        // Nulls the singleton field by reflection, so the next getInstance reads stored values
        // again.
        SkinsManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    private fun click(view: View) {
        // Resets the click state so each click registers, then lets 300 ms of looper time pass for
        // navigation and dialogs.
        RClickUtils.resetClick()
        view.performClick()
        TestApp.settle(300)
    }

    /** Home -> Skins; the list laid out tall enough to hold every skin. */
    private fun openSkins(a: MainActivity): RecyclerView {
        click(a.findViewById(R.id.skins_button))
        // Waits for navigation, then for the adapter to have rows, because the list may be filled
        // after the fragment appears.
        TestApp.settle { TestApp.nav(a).currentDestination?.id == R.id.skinsFragment }
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        TestApp.settle { (list.adapter?.itemCount ?: 0) > 0 }
        // 4000 px of height lets all 28 rows be laid out. Otherwise
        // findViewHolderForAdapterPosition returns null for rows off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 4000)
        return list
    }

    /**
     * Rows follow Skins.values() order, so a skin's index is its row position.
     */
    private fun tapSkin(list: RecyclerView, skin: Skins) =
        click(list.findViewHolderForAdapterPosition(Skins.values().indexOf(skin))!!.itemView)

    /**
     * Joins the text of every TextView in the latest dialog's view tree, one per line. It returns
     * an empty string when no dialog is showing, so settle conditions can poll it.
     */
    private fun dialogText(): String {
        val out = StringBuilder()
        fun walk(v: View) {
            if (v is TextView) out.append(v.text).append('\n')
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { walk(it) }
        return out.toString()
    }

    /**
     * Reads background_image_color from the skin's theme style, giving 0 if the style lacks it.
     */
    private fun skinColor(c: Context, skin: Skins): Int =
        c.obtainStyledAttributes(skin.themeStyle, intArrayOf(R.attr.background_image_color)).run { getColor(0, 0).also { recycle() } }

    /** The skin art's background_image_color: its solid colour or the gradient's end colour. */
    private fun colorOf(d: Drawable?): Int? = (d as? GradientDrawable)?.let { it.colors?.last() ?: it.color?.defaultColor }

    /**
     * The colour of the window background, or null when it is not a GradientDrawable.
     */
    private fun windowColor(a: MainActivity): Int? = colorOf(a.window.decorView.background)

    /** The activity's theme and its window background are those of [skin]. */
    private fun assertApplied(a: MainActivity, skin: Skins) {
        // Reads the attribute from the activity's current theme, which must be the skin's style.
        val themed = a.obtainStyledAttributes(intArrayOf(R.attr.background_image_color)).run { getColor(0, 0).also { recycle() } }
        assertEquals(skinColor(a, skin), themed)
        assertEquals(skinColor(a, skin), windowColor(a))
    }
}
