/*
 * Tests infinity mode from Home: the difficulty picker and its high scores, solving levels against
 * the timer, time-up with save-me and restart, pausing in the background, and restoring a run
 * after its activity is destroyed. Each launch records its ActivityController in opened, and
 * close() tears down every entry. Two kinds of waiting are used. waitIo runs due main-looper tasks
 * with real sleeps while the clock stands still, so database and io work can finish without the
 * timer moving. TestApp.settle advances the clock and so runs the timer. loaded() uses both before
 * any run is asserted.
 */
package net.selvovex.relax.connecter

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.google.android.gms.ads.AdsStandIn
import com.google.android.gms.games.GamesStandIn
import net.selvovex.relax.connecter.data.repository.DatabaseRepo
import net.selvovex.relax.connecter.data.room.AppDatabase
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.fragments.InfinityLevelFragment
import net.selvovex.relax.connecter.view.utils.Levels
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.views.ConnectView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import kotlin.concurrent.thread

/**
 * Infinity mode from Home: the picker, a timed run, time up with save-me and restart, pausing, a
 * run restored after its activity was destroyed. The timer's package is instrumented so that its
 * clock is the looper's (TestApp.settle moves it); animations run frame by frame as on a phone.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["net.selvovex.relax.connecter.view.views"])
class InfinityTest {
    private lateinit var a: MainActivity
    /**
     * The restore test replaces entry 0 with its rebuilt controller, so close() destroys the live
     * activity.
     */
    private val opened = ArrayList<ActivityController<MainActivity>>()

    // the tests share one process: each starts with no scores, no ads shown, and closes its screens
    @Before
    fun fresh() {
        ShadowChoreographer.setPaused(true)
        // Room's clearAllTables cannot run on the main thread, so a worker thread does it and is
        // joined.
        thread { AppDatabase.getDatabase(MainApplication.appContext!!).clearAllTables() }.join()
        AdsStandIn.reset()
        // GamesStandIn is reset too, since the score test reads its scores and unlocked
        // achievements.
        GamesStandIn.reset()
    }

    @After
    fun close() = opened.forEach { runCatching { it.pause().stop().destroy() } }

    private fun launch() = TestApp.launch(privacyAccepted = true).also { opened.add(TestApp.controller!!) }
    private fun top() = (a.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment).childFragmentManager.primaryNavigationFragment
    private fun v(id: Int) = a.findViewById<View>(id)!!
    private fun text(id: Int) = (v(id) as TextView).text.toString()
    /**
     * Reads the latest dialog even if it is closed, and fails when the view is missing.
     */
    private fun dialog(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id)!!
    private fun left(f: InfinityLevelFragment) = f.rTimerView!!.remainingSecondsNow
    /**
     * The 3 matches the easy grid's column count asserted in the scoring test.
     */
    private fun seconds(n: Int) = Levels.getInfinitySeconds(3, n)
    private fun failed() = v(R.id.failed_layout).visibility == View.VISIBLE
    private fun highScore(n: Int) = if (n == 0) a.getString(R.string.no_highscore) else a.getString(R.string.highscore, "$n")
    private fun repo() = GlobalContext.get().get<DatabaseRepo>()
    private fun cells(f: InfinityLevelFragment) = f.gridLayout!!.let { g -> (0 until g.childCount).map { g.getChildAt(it) as ConnectView } }

    private fun tap(v: View, ms: Long = 300) {
        RClickUtils.resetClick()
        v.performClick()
        TestApp.settle(ms)
    }

    /** Waits for io work only: the looper clock (and the timer) stands; the first level builds all levels. */
    private fun waitIo(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        // idle() runs only tasks that are already due and does not move the clock. The sleep gives
        // io threads real time. After 60 s the assert fails the test.
        while (!done() && System.currentTimeMillis() < end) { shadowOf(a.mainLooper).idle(); Thread.sleep(5) }
        assertTrue(done())
    }

    private fun openRun(button: Int, rules: Boolean): InfinityLevelFragment {
        tap(v(button))
        if (rules) tap(dialog(R.id.button))
        return loaded()
    }

    private fun loaded(): InfinityLevelFragment {
        // First the level XML must be loaded (io), then the grid must have cells (looper), then
        // 500 ms more.
        waitIo { (top() as? InfinityLevelFragment)?.levelViewModel?.currentLevelXml != null }
        TestApp.settle { ((top() as InfinityLevelFragment).gridLayout?.childCount ?: 0) > 0 }
        TestApp.settle(500)
        return top() as InfinityLevelFragment
    }

    /** Taps the pieces to their correct types, as a player would, until the level is won. */
    private fun solve(f: InfinityLevelFragment) {
        val cells = cells(f)
        // Checks before every tap, so no cell is tapped once the whole grid is correct and the
        // next level may be loading.
        for (c in cells) repeat(4) { if (!cells.all { it.isCorrectImage() } && c.getCurrentType() != c.toEntity()!!.correctType) tap(c, 200) }
        assertTrue(cells.all { it.isCorrectImage() })
    }

    private fun timeUp(f: InfinityLevelFragment) {
        // The remaining seconds plus 2.5 s, so the time-up screen has time to appear.
        TestApp.settle(left(f) * 1000L + 2500)
        assertTrue(failed() && !f.levelViewModel.isPlaying)
    }

    private fun restarted(f: InfinityLevelFragment) {
        TestApp.settle { left(f) > 0 }
        TestApp.settle(300)
        // The fresh time for a restarted level must fall within a 3-second window, allowing for
        // time spent in the transition.
        assertTrue("${left(f)}", left(f) in seconds(f.levelViewModel.levelsCompleted) + 23..seconds(f.levelViewModel.levelsCompleted) + 25)
    }

    @Test
    fun pickerShowsHighScoresAndOpensDifficulties() {
        a = launch()
        tap(v(R.id.infinityMode_button))
        // With no scores stored, all three difficulties show no_highscore.
        for (id in listOf(R.id.levels_easy, R.id.levels_medium, R.id.levels_hard)) assertEquals(highScore(0), text(id))
        // no score yet: the rules first
        tap(v(R.id.button_easy))
        assertEquals(a.getString(R.string.infinity_rules_title), (dialog(R.id.title_textView) as TextView).text)
        tap(dialog(R.id.button))
        assertEquals("infinity_easy", loaded().levelViewModel.infinityType)
        TestApp.nav(a).navigateUp()
        TestApp.settle(500)
        // hard without premium: the category lock and its rewarded ad
        tap(v(R.id.button_hard))
        assertEquals(a.getString(R.string.watch_ad_to_unlock_category), (dialog(R.id.title_textView) as TextView).text)
        // Watching the ad unlocks hard, and that ad is the only one shown.
        tap(dialog(R.id.watchAd_button), 1000)
        assertEquals(1, AdsStandIn.shownAds.size)
        tap(dialog(R.id.button))
        val hard = loaded().levelViewModel
        assertTrue(hard.infinityType == "infinity_hard" && hard.columns in 6..7)
        TestApp.nav(a).navigateUp()
        // Storing a medium score of 7 updates the picker, and with a score stored no rules dialog
        // appears.
        repo().updateHighscore("infinity_medium", 4, 7f)
        TestApp.settle { text(R.id.levels_medium) == highScore(7) }
        assertEquals(highScore(7), text(R.id.levels_medium))
        val medium = openRun(R.id.button_medium, rules = false).levelViewModel
        assertTrue(medium.infinityType == "infinity_medium" && medium.columns in 4..5)
    }

    @Test
    fun declinedHardModeLeavesNoListenerForALaterSaveMe() {
        a = launch()
        tap(v(R.id.infinityMode_button))
        tap(v(R.id.button_hard))
        tap(dialog(R.id.noThanks_button))
        val f = openRun(R.id.button_easy, rules = true)
        timeUp(f)
        tap(v(R.id.failedResume_button))
        restarted(f)
        // the save-me reward is not taken for the picker's: no rules dialog, the easy run goes on
        assertTrue(!ShadowDialog.getLatestDialog().isShowing && !failed() && f.levelViewModel.isPlaying)
        assertEquals("infinity_easy", (top() as InfinityLevelFragment).levelViewModel.infinityType)
    }

    @Test
    fun levelsFollowAgainstTheTimerAndTheScoreIsStoredAndSubmitted() {
        GamesStandIn.signIn(null)
        a = launch()
        tap(v(R.id.infinityMode_button))
        val f = openRun(R.id.button_easy, rules = true)
        assertEquals(3, f.levelViewModel.columns)
        restarted(f)
        for (n in 1..10) {
            solve(f)
            val before = left(f)
            TestApp.settle(600)
            // Waits on io until the completed count reaches n and the next level plays.
            waitIo { f.levelViewModel.levelsCompleted == n && f.levelViewModel.isPlaying }
            TestApp.settle(500)
            // the time left is carried over, the level's seconds added with "+N"
            assertEquals("+${seconds(n)}", text(R.id.secondsAdded_textView))
            // The new time is the old time plus seconds(n), less up to 3 s spent in the
            // transition.
            assertTrue("$n: $before ${left(f)}", left(f) in before + seconds(n) - 3..before + seconds(n))
        }
        assertEquals(a.getString(R.string.completed, "10"), text(R.id.currentScore_textView))
        assertEquals(highScore(10), text(R.id.highScore_textView))
        timeUp(f)
        // Ten levels are submitted to the easy leaderboard, and the ten-level achievement is
        // unlocked.
        assertEquals(10L, GamesStandIn.scores[a.getString(R.string.leaderboard_infinity_easy)])
        assertTrue(a.getString(R.string.achievement_10_easy_levels) in GamesStandIn.unlockedAchievements)
    }

    @Test
    fun timeUpAllowsOneSaveMeAndRestartStartsANewRun() {
        a = launch()
        // A stored easy score of 5 means the run opens with no rules dialog.
        repo().updateHighscore("infinity_easy", 3, 5f)
        tap(v(R.id.infinityMode_button))
        TestApp.settle { text(R.id.levels_easy) == highScore(5) }
        val f = openRun(R.id.button_easy, rules = false)
        // The correct types are saved to check that save-me brings back the same level.
        val level = cells(f).map { it.toEntity()!!.correctType }
        timeUp(f)
        assertEquals(View.VISIBLE, v(R.id.failedResume_button).visibility)
        // save-me: a rewarded ad, the same level half solved, fresh time (nothing carried, no "+N")
        tap(v(R.id.failedResume_button))
        restarted(f)
        assertEquals(1, AdsStandIn.shownAds.size)
        assertEquals(level, cells(f).map { it.toEntity()!!.correctType })
        // At least 9 / 2 = 4 of the 9 cells are already correct after save-me.
        assertTrue(!failed() && cells(f).count { it.isCorrectImage() } >= 9 / 2)
        assertTrue(v(R.id.secondsAdded_textView).visibility != View.VISIBLE)
        // once per run; the run's 0 leaves the stored 5
        timeUp(f)
        // The second time-up in the run hides save-me, and the run's 0 leaves the stored 5 in
        // place.
        assertEquals(View.GONE, v(R.id.failedResume_button).visibility)
        assertEquals(highScore(5), text(R.id.highScore_textView))
        tap(v(R.id.failedRestart_button))
        restarted(f)
        // Restart begins a new run: count 0 and save-me available again.
        assertTrue(f.levelViewModel.levelsCompleted == 0 && f.levelViewModel.canUseSaveMe() && !failed())
        assertEquals(a.getString(R.string.completed, "0"), text(R.id.currentScore_textView))
    }

    @Test
    fun backgroundPausesTheTimerAndForegroundResumesIt() {
        a = launch()
        tap(v(R.id.infinityMode_button))
        val f = openRun(R.id.button_easy, rules = true)
        TestApp.settle(3000)
        val l = left(f)
        TestApp.controller!!.pause().stop()
        TestApp.settle(10_000)
        // 10 s in the background leave the remaining seconds unchanged.
        assertEquals(l, left(f))
        TestApp.controller!!.start().resume()
        TestApp.settle(3000)
        // 3 s after resuming, the timer has lost between 2 and 4 seconds.
        assertTrue("$l ${left(f)}", left(f) in l - 4..l - 2)
    }

    @Test
    fun aRunRestoredAfterItsActivityWasDestroyedKeepsItsLevelAndTime() {
        a = launch()
        tap(v(R.id.infinityMode_button))
        var f = openRun(R.id.button_easy, rules = true)
        TestApp.settle(4000)
        val l = left(f)
        // The grid is exported before the activity is destroyed, for comparison after the restore.
        val grid = f.exportCurrentGridToJson()
        val state = Bundle()
        TestApp.controller!!.pause().saveInstanceState(state).stop().destroy()
        // A new activity is built from the same intent and the saved Bundle, and it replaces the
        // destroyed controller in opened.
        opened[0] = Robolectric.buildActivity(MainActivity::class.java, a.intent).setup(state)
        a = opened[0].get()
        TestApp.settle(2000)
        f = top() as InfinityLevelFragment
        assertEquals(grid, f.exportCurrentGridToJson())
        assertEquals("infinity_easy", f.levelViewModel.infinityType)
        // Up to 3 s may pass across the restore.
        assertTrue("$l ${left(f)}", left(f) in l - 3..l)
    }
}
