/*
 * Tests free play: the size picker, the level list, playing, the tutorial, stored progress and
 * next-level rules. Each test calls start, which sets privacy acceptance, resets GamesStandIn,
 * empties all Room tables and launches; the tests share one process, so this reset keeps them
 * apart. The getters read live state on every access: frag is the nav host's primary fragment,
 * level and vm cast it to RelaxLevelFragment, and pieces lists the grid's ConnectView children in
 * order. The level JSON from Levels.getXmlFromLevel gives each piece's correctType, which shows
 * and solve compare against. settle waits either a fixed time or until a condition holds.
 */
package net.selvovex.relax.connecter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.google.android.gms.ads.AdsStandIn
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.games.GamesStandIn
import com.google.gson.Gson
import net.selvovex.relax.connecter.data.repository.DatabaseRepo
import net.selvovex.relax.connecter.data.repository.ProfileManager
import net.selvovex.relax.connecter.data.room.AppDatabase
import net.selvovex.relax.connecter.data.room.entities.LevelProgressEntity
import net.selvovex.relax.connecter.databinding.LevelItemBinding
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.fragments.RelaxLevelFragment
import net.selvovex.relax.connecter.view.utils.Levels
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.views.ConnectEntity
import net.selvovex.relax.connecter.view.views.ConnectView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Free play (relax levels): size picker, level list, playing, the tutorial, stored progress. */
@RunWith(RobolectricTestRunner::class)
class FreePlayTest {
    private lateinit var act: MainActivity
    private val nav get() = TestApp.nav(act)
    private val dest get() = nav.currentDestination?.id
    private val repo get() = GlobalContext.get().get<DatabaseRepo>()
    /**
     * Looked up anew on each read, so after navigation frag names the new screen; level throws
     * ClassCastException when that screen is not a RelaxLevelFragment.
     */
    private val frag get() = act.supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager.primaryNavigationFragment!!
    private val level get() = frag as RelaxLevelFragment
    private val vm get() = level.levelViewModel
    /**
     * Child i of the grid is matched with entry i of the level JSON by shows and solve.
     */
    private val pieces get() = level.gridLayout!!.let { g -> (0 until g.childCount).map { g.getChildAt(it) as ConnectView } }

    // tests of this class share one process: each starts signed out with no stored progress
    private fun start(privacyAccepted: Boolean = true) {
        ProfileManager.setPrivacyAccepted(privacyAccepted)
        GamesStandIn.reset()
        // Runs through io on Dispatchers.IO, because Room rejects clearAllTables on the main
        // thread.
        io { AppDatabase.getDatabase(MainApplication.getAppContext()!!).clearAllTables() }
        act = TestApp.launch(privacyAccepted)
    }

    private fun <T> io(block: () -> T) = runBlocking(Dispatchers.IO) { block() }
    private fun settle(done: () -> Boolean) = TestApp.settle(done)
    private fun settle(millis: Long) = TestApp.settle(millis)
    private fun view(id: Int): View = frag.requireView().findViewById(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun str(id: Int) = act.getString(id)
    private fun dialog() = ShadowDialog.getLatestDialog()!!
    private fun title() = dialog().findViewById<TextView>(R.id.title_textView).text.toString()
    private fun tap(v: View, millis: Long = 300) { RClickUtils.resetClick(); v.performClick(); settle(millis) }
    private fun back() { act.onBackPressedDispatcher.onBackPressed(); settle(600) }
    /**
     * Drains every queued started-for-result intent and returns their actions, so one call also
     * discards older intents, as sizePicker does before tapping achievements.
     */
    private fun started() = generateSequence { shadowOf(act).nextStartedActivityForResult?.intent?.action }.toList()
    private fun types(id: String) = Gson().fromJson(Levels.getXmlFromLevel(id), Array<ConnectEntity>::class.java).map { it.correctType }
    private fun shows(id: String) = assertEquals(types(id), pieces.map { it.toEntity()!!.correctType })
    /**
     * Items are 1-based: item n sits at adapter position n - 1. The view holder is null for an
     * item not laid out, and the !! then throws; bound catches that and returns false, so settle
     * can poll until the item is bound and unlocked.
     */
    private fun item(n: Int): LevelItemBinding =
        DataBindingUtil.getBinding((view(R.id.recyclerView) as RecyclerView).findViewHolderForAdapterPosition(n - 1)!!.itemView)!!
    /**
     * A non-null top drawable marks a locked item, as DataBindingTest checks on level_item.
     */
    private fun locks(n: Int) = (1..n).map { item(it).titleTextView.compoundDrawables[1] != null }
    private fun bound(n: Int) = runCatching { item(n).obj!!.isUnlocked }.getOrDefault(false)

    private fun openList() {
        tap(view(R.id.freePlay_button), 600)
        tap(view(R.id.button_3x3), 800)
        settle { bound(1) }
        settle(300)
    }

    /**
     * Opens 3 x 3 level 1 straight through the nav controller, without Home or the list.
     */
    private fun openLevel() { nav.navigate(R.id.relaxLevelFragment, RelaxLevelFragment.newArgsInstance(3, 1, false)); settle(800) }

    /** Taps each piece (a step of its types) to its type in the level's JSON. */
    private fun solve() {
        val correct = types(vm.levelId!!)
        // Each tap turns a piece one step, and the check before each tap stops once it matches.
        // Example: a piece two steps away gets two taps, and the last two checks skip.
        pieces.forEachIndexed { i, p -> repeat(4) { if (p.getCurrentType() != correct[i]) tap(p) } }
    }

    private fun tapToContinue(n: Int) {
        // the win stores the next level unlocked in the background, before a player taps on
        settle { io { repo.getLevel(Levels.getLevelId(vm.columns, n)!!)?.isUnlocked == true } }
        // Tapping the level view continues; the settle then waits for level n to be loaded and
        // playing.
        tap(level.requireView())
        settle { vm.levelNumber == n && vm.isPlaying }
        settle(600)
    }

    @Test
    fun sizePicker() {
        start()
        // Stores 4x4 level 3 as completed with a no-op callback, so the picker labels must read "0
        // / 65" for 3x3 and "1 / 170" for 4x4.
        repo.updateLevelCompleted("relax_4x4_3", 4, 3) {}
        tap(view(R.id.freePlay_button), 600)
        settle { text(R.id.levels_4x4) == "1 / 170" }
        assertEquals(listOf("0 / 65", "1 / 170"), listOf(text(R.id.levels_3x3), text(R.id.levels_4x4)))
        // 7x7 unpaid: "Go premium" fails, "watch ad" shows a rewarded ad, then the list
        tap(view(R.id.button_7x7))
        // title() reads the newest dialog, so each check sees the dialog opened by the tap before
        // it.
        assertEquals(str(R.string.watch_ad_to_unlock_category), title())
        tap(dialog().findViewById(R.id.goPremium_button))
        assertEquals(str(R.string.no_billing_error), title())
        tap(dialog().findViewById(R.id.button))
        tap(view(R.id.button_7x7))
        tap(dialog().findViewById(R.id.watchAd_button))
        settle { dest == R.id.freePlayLevelSelectorFragment }
        assertEquals("7 x 7", text(R.id.title_textView))
        assertTrue(AdsStandIn.shownAds.any { it is RewardedAd })
        back()
        // Play Games: sign-in, then achievements; leaderboards once signed in
        started()
        tap(view(R.id.achievements_button))
        // The first tap starts sign-in. Returning RESULT_OK with that intent completes it, after
        // which the achievements intent must be queued; once signed in, leaderboards must start
        // only its own intent.
        val signIn = shadowOf(act).nextStartedActivityForResult.intent
        shadowOf(act).receiveResult(signIn, Activity.RESULT_OK, signIn)
        settle(600)
        assertTrue("com.google.android.gms.games.VIEW_ACHIEVEMENTS" in started())
        tap(view(R.id.leaderboard_button), 600)
        assertEquals(listOf("com.google.android.gms.games.VIEW_LEADERBOARDS"), started())
    }

    @Test
    fun levelList() {
        start()
        // Stores level 2 as completed and level 3 as unlocked, and nothing for levels 1 and 4.
        repo.updateLevelCompleted("relax_3x3_2", 3, 2) {}
        repo.updateLevelUnlocked("relax_3x3_3", 3, 3)
        settle(300)
        openList()
        assertEquals(65, (view(R.id.recyclerView) as RecyclerView).adapter!!.itemCount)
        // 1 unlocked as on a fresh install, 2 completed, 3 unlocked, 4 locked
        assertEquals(listOf(false, true, false, false), (1..4).map { item(it).obj!!.isCompleted })
        assertEquals(listOf(false, false, false, true), locks(4))
        // locked: the locked screen (shop: the shop, close: back)
        tap(item(4).root, 600)
        tap(view(R.id.shop_button), 600)
        assertEquals(R.id.shopFragment, dest)
        // Pops the shop, so the locked screen is on top again for the close tap.
        nav.popBackStack()
        settle(600)
        tap(view(R.id.close_imageView), 600)
        settle { bound(3) }
        // unlocked: that level
        tap(item(3).root, 800)
        assertEquals(3, vm.levelNumber)
        shows("relax_3x3_3")
    }

    @Test
    fun playingALevel() {
        start()
        openList()
        tap(item(1).root, 800)
        shows("relax_3x3_1")
        // At least one piece starts off its correct image, so the level is not already won on
        // load.
        assertTrue("scrambled", pieces.any { !it.isCorrectImage() })
        // restart reloads; solve() wins by taps that turn a piece a step each
        val old = pieces[0]
        tap(view(R.id.bottomRestart_imageView), 800)
        // Restart builds new ConnectView objects rather than resetting the old ones, so the old
        // first piece is no longer in the grid.
        assertFalse(old in pieces)
        shows("relax_3x3_1")
        solve()
        // won: pieces lit, success flash, stored, next unlocked, "tap to continue"
        assertTrue(vm.isCompleted && pieces.all { it.toEntity()!!.firstIndex == ConnectEntity.FORCED_ENABLED_POS })
        val flash = act.findViewById<View>(R.id.tempAnimatedBackgroundLayout).background
        assertEquals(R.drawable.gradient_success_animation, shadowOf(flash).createdFromResId)
        // The result is stored in the background, so the test waits until level 2 reads unlocked
        // before checking that level 1 is stored completed.
        settle { io { repo.getLevel("relax_3x3_2")?.isUnlocked } == true }
        assertEquals(true, io { repo.getLevel("relax_3x3_1")?.isCompleted })
        assertEquals(str(R.string.tap_to_continue), text(R.id.subTitle_textView))
        // share shares the level
        tap(view(R.id.bottomPrevious_imageView))
        // After the win, bottomPrevious shares: the started intent is a chooser whose EXTRA_INTENT
        // carries the level JSON as EXTRA_TEXT, as RUtils.shareText builds it.
        val share = shadowOf(act).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Levels.getXmlFromLevel("relax_3x3_1"), share.getStringExtra(Intent.EXTRA_TEXT))
        tapToContinue(2)
        shows("relax_3x3_2")
        // back twice leaves
        back()
        assertEquals(str(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.relaxLevelFragment, dest)
        back()
        assertEquals(R.id.freePlayLevelSelectorFragment, dest)
    }

    @Test
    fun tutorial() {
        start(privacyAccepted = false)
        tap(view(R.id.accept_button), 800)
        for (n in 1..2) {
            // a dotted square and a hand over each wrong piece only, no dialog
            assertTrue(pieces.any { !it.isCorrectImage() })
            pieces.forEach { assertEquals(if (it.isCorrectImage()) 0 else 2, it.childCount) }
            assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
            solve()
            tapToContinue(n + 1)
        }
        // past level 2: no hints, the tutorial dialog; "continue" stays
        assertTrue(pieces.all { it.childCount == 0 })
        assertEquals(str(R.string.tutorial_relax_title), title())
        tap(dialog().findViewById(R.id.button))
        // The dialog's button closes it, and the level must stay the destination.
        assertFalse(dialog().isShowing)
        assertEquals(R.id.relaxLevelFragment, dest)
    }

    @Test
    fun progressSurvives() {
        start()
        openList()
        tap(item(1).root, 800)
        solve()
        settle(600)
        back(); back()
        // A lambda, so the same checks run before and after the restart: item 1 completed and, of
        // the first three items, only item 3 locked.
        val kept = {
            settle { bound(2) }
            assertTrue(item(1).obj!!.isCompleted)
            assertEquals(listOf(false, false, true), locks(3))
        }
        kept()
        // restart: new process start (as MainApplication.onCreate), new activity
        TestApp.controller!!.pause().stop()
        MainActivity.isInited = false
        act = TestApp.launch(true)
        openList()
        kept()
        // on disk in Room database "connect": a new connection reads it
        val db = Room.databaseBuilder(act, AppDatabase::class.java, io { AppDatabase.getDatabase(act).openHelper.readableDatabase.path!! }).build()
        assertEquals("connect", AppDatabase.getDatabase(act).openHelper.databaseName)
        assertEquals(true, io { db.levelProgressDao().getLevel("relax_3x3_1").isCompleted })
        db.close()
    }

    @Test
    fun winNeedsEveryOpenSideMet() {
        start()
        openLevel()
        fun wins(vararg t: Int): Boolean {
            // Each piece gets the images for its type, the type itself and its index within those
            // images. loadLevel and then onNewClicked recompute completion; the nine ints fill the
            // 3x3 grid row by row.
            level.loadLevel(Gson().toJson(t.map { ConnectEntity(ConnectEntity.getImagesForType(it), it, ConnectEntity.getImagesForType(it).indexOf(it)) }))
            level.onNewClicked()
            return vm.isCompleted
        }
        // This grid differs from the solved one below only in the first piece, 3 instead of 4.
        assertFalse("one wrong piece", wins(3, 2, 5, 1, 0, 1, 3, 2, 6))
        assertFalse("empty neighbour", wins(12, 0, 0, 0, 0, 0, 0, 0, 0))
        assertFalse("top edge", wins(15, 0, 0, 0, 0, 0, 0, 0, 0))
        // Index 2 ends the first row and index 3 starts the second, so these two are not
        // neighbours although they are adjacent in the list.
        assertFalse("right edge, not the next row", wins(0, 0, 12, 14, 0, 0, 0, 0, 0))
        assertFalse("bottom edge", wins(0, 0, 0, 0, 0, 0, 0, 0, 13))
        assertTrue("solved", wins(4, 2, 5, 1, 0, 1, 3, 2, 6))
    }

    @Test
    fun nextLevelRules() {
        start()
        openLevel()
        val vm = this.vm
        fun next(columns: Int, number: Int): List<Int> {
            // Forces the columns and level number, taps next and waits until the screen leaves the
            // level or the number changes. It returns columns, level and piece count while on a
            // level, otherwise the destination; the piece count is columns squared, 36 for 6 x 6.
            vm.setLevelAndColumns(columns, number)
            settle(600)
            tap(view(R.id.bottomNext_imageView), 20)
            settle { dest != R.id.relaxLevelFragment || vm.levelNumber != number }
            settle(600)
            return if (dest == R.id.relaxLevelFragment) listOf(vm.columns, vm.levelNumber, pieces.size) else listOf(dest!!)
        }
        // last level of a size: the next size's first, after 8x8 3x3 (past 6x6 without premium: out, below)
        assertEquals(listOf(6, 1, 36), next(5, 170))
        assertEquals(listOf(3, 1, 9), next(8, 170))
        // in a size: the next level if stored unlocked; no row or locked row: the locked screen, close: back
        assertEquals(listOf(R.id.levelLockedFragment), next(3, 1))
        tap(view(R.id.close_imageView), 800)
        // Level 3 gets a generated row and level 2 is stored unlocked. Next from level 2 must
        // still be locked, while next from level 1 now reaches level 2 with 9 pieces.
        repo.addLevelAsync(LevelProgressEntity.generate("relax_3x3_3", 3, 3))
        repo.updateLevelUnlocked("relax_3x3_2", 3, 2)
        settle { io { repo.getLevel("relax_3x3_2") != null && repo.getLevel("relax_3x3_3") != null } }
        assertEquals(listOf(R.id.levelLockedFragment), next(3, 2))
        tap(view(R.id.close_imageView), 800)
        assertEquals(listOf(3, 2, 9), next(3, 1))
        assertEquals(listOf(R.id.homeFragment), next(6, 170))
    }
}
