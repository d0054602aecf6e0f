/*
 * Checks the Play Games integration through GamesStandIn, starting from app launch: sign-in
 * prompts and sign-out, the achievements and leaderboards screens, achievement unlocks and
 * leaderboard scores as play goes on, and the cloud save. setUp clears every piece of state that
 * outlives a test (the RSharedPreferences singleton, PlayGamesManager's cache and flags,
 * GamesStandIn, Firebase auth and the Room tables). Database work goes through io, which blocks on
 * a separate thread; levels are completed through RelaxLevelViewModel, and TestApp.settle waits
 * for the asynchronous follow-ups to land.
 */
package net.selvovex.relax.connecter

import android.app.Activity
import android.view.View
import com.google.android.gms.games.GamesStandIn
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import net.selvovex.relax.connecter.data.bus.PlayGamesBus
import net.selvovex.relax.connecter.data.bus.RxBus
import net.selvovex.relax.connecter.data.repository.DatabaseRepo
import net.selvovex.relax.connecter.data.repository.PlayGamesManager
import net.selvovex.relax.connecter.data.repository.ProfileManager
import net.selvovex.relax.connecter.data.room.AppDatabase
import net.selvovex.relax.connecter.data.room.entities.LevelProgressEntity
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.SaveGame
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.utils.RSharedPreferences
import net.selvovex.relax.connecter.viewmodel.RelaxLevelViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Play Games through its stand-in from the app's start: sign-in, the achievements and leaderboards
 * screens, unlocks and scores as play goes on, and the cloud save.
 */
@RunWith(RobolectricTestRunner::class)
class PlayGamesTest {

    /** Each test as a fresh install: empty stored values and levels, player known to no device. */
    @Before
    fun setUp() {
        // Nulls the private static singleton by reflection so the next access builds
        // RSharedPreferences again; this breaks if that field is renamed.
        RSharedPreferences::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        PlayGamesManager.clearCache()
        // Sign-in is forced at launch and counted as the player's first, which lets a fresh
        // install pick up the cloud save on sign-in.
        PlayGamesManager.setForceToSignIn(true)
        PlayGamesManager.setIsFirstSignIn(true)
        ProfileManager.multiplayerWins = 0
        GamesStandIn.reset()
        FirebaseAuth.getInstance().signOut()
        clearLevels()
    }

    @After
    fun tearDown() {
        TestApp.controller?.pause()?.stop()?.destroy()
    }

    @Test
    fun signInAtStartOnceThenOnPlayGamesScreenAndSignOutOfBoth() {
        val events = ArrayList<Any>()
        // Collects PlayGames bus events so that the Firebase sign-in can be counted exactly once.
        val listening = RxBus.listen(PlayGamesBus.PlayGames::class.java).subscribe { events += it }
        ProfileManager.setPrivacyAccepted(false)
        val a = TestApp.launch(false)
        // Before the privacy terms are accepted, no sign-in screen is opened.
        assertNull(shadowOf(a).nextStartedActivityForResult)
        click(a, R.id.accept_button)
        answerSignIn(a, false)
        assertFalse(a.isSignedIn())
        TestApp.controller!!.pause().resume()
        TestApp.settle(300)
        // After the player cancelled the sign-in at start, resuming does not ask again.
        assertNull(shadowOf(a).nextStartedActivityForResult)

        click(a, R.id.back_imageView)
        click(a, R.id.playGames_imageView)
        assertTrue(visible(a, R.id.signInButton) && !visible(a, R.id.signOut_button))
        answerSignIn(a, true)
        TestApp.settle { FirebaseAuth.getInstance().currentUser != null }
        assertTrue(a.isSignedIn())
        // The Firebase user id is "pg" followed by the Games player id.
        assertEquals("pg" + GamesStandIn.playerId, FirebaseAuth.getInstance().currentUser!!.uid)
        assertEquals(1, events.count { it is PlayGamesBus.SignedInFirebase })
        assertTrue(!visible(a, R.id.signInButton) && visible(a, R.id.signOut_button))

        TestApp.controller!!.pause().resume()
        TestApp.settle(300)
        assertTrue(a.isSignedIn())
        // Resuming while signed in keeps the session and opens no sign-in screen.
        assertNull(shadowOf(a).nextStartedActivityForResult)

        click(a, R.id.signOut_button)
        // Signing out ends both the Games account and the Firebase user.
        assertTrue(!a.isSignedIn() && GamesStandIn.account == null && FirebaseAuth.getInstance().currentUser == null)
        assertTrue(visible(a, R.id.signInButton) && !visible(a, R.id.signOut_button))
        listening.dispose()
    }

    @Test
    fun achievementsAndLeaderboardsOpenWhenSignedInOrAfterSignIn() {
        // Sign-in is not forced, so the sign-in answered next is the one opened by the Play Games
        // screen.
        PlayGamesManager.setForceToSignIn(false)
        val a = TestApp.launch(true)
        click(a, R.id.playGames_imageView)
        answerSignIn(a, false)
        click(a, R.id.achievements_button)
        // Asking for achievements while signed out opens sign-in first, and the achievements
        // screen opens once it succeeds.
        answerSignIn(a, true)
        assertOpened(a, "VIEW_ACHIEVEMENTS")
        click(a, R.id.leaderboard_button)
        assertOpened(a, "VIEW_LEADERBOARDS")

        click(a, R.id.back_imageView)
        click(a, R.id.freePlay_button)
        click(a, R.id.achievements_button)
        // Signed in, the free-play screen's button opens achievements without a prompt.
        assertOpened(a, "VIEW_ACHIEVEMENTS")
        click(a, R.id.back_imageView)
        a.signOut()
        TestApp.settle(300)
        click(a, R.id.infinityMode_button)
        click(a, R.id.leaderboard_button)
        // After sign-out, the infinity screen's leaderboard button prompts for sign-in again.
        answerSignIn(a, true)
        assertOpened(a, "VIEW_LEADERBOARDS")
    }

    @Test
    fun playUnlocksAchievementsAndSubmitsScoresOnce() {
        // Signed in before launch, so the app signs in without a prompt.
        GamesStandIn.signIn(null)
        val a = TestApp.launch(true)
        TestApp.settle { a.isSignedIn() }
        passRelax(1..4)
        // Four completed levels unlock no level-count achievement; the fifth submits 5 to the
        // total leaderboard and unlocks the 5-levels one.
        assertTrue(GamesStandIn.unlockedAchievements.none { it.contains("levels") })
        passRelax(5..5)
        TestApp.settle { GamesStandIn.scores[id(a, R.string.leaderboard_total_levels)] == 5L }
        assertTrue(id(a, R.string.achievement_complete_5_levels) in GamesStandIn.unlockedAchievements)
        // Levels 6 to 64 are written straight into the database as completed and unlocked, so
        // passing 65 makes 65 completed 3x3 levels for the category achievement and the total.
        io { (6..64).forEach { repo().addLevel(LevelProgressEntity("relax_3x3_$it", null, null, null, 3, it, true, true)) } }
        passRelax(65..65)
        val category = id(a, R.string.achievement_complete_3x3_category)
        TestApp.settle { category in GamesStandIn.unlockedAchievements }
        assertEquals(65L, GamesStandIn.scores[id(a, R.string.leaderboard_total_levels)])

        PlayGamesManager.onNewInfinityLevelCompleted("infinity_easy", 12)
        PlayGamesManager.onNewInfinityLevelCompleted("infinity_medium", 19)
        PlayGamesManager.onNewInfinityLevelCompleted("infinity_hard", 30)
        PlayGamesManager.onNewMultiplayerWin()
        PlayGamesManager.onPrivateRoomPlay()
        TestApp.settle(300)
        val unlocked = GamesStandIn.unlockedAchievements
        // Scores 12, 19 and 30 unlock the easy and hard achievements, but 19 falls short of the
        // medium one.
        assertEquals(listOf(true, false, true, true), listOf(R.string.achievement_10_easy_levels, R.string.achievement_20_medium_levels,
            R.string.achievement_30_hard_levels, R.string.achievement_private_multiplayer_room).map { id(a, it) in unlocked })
        assertEquals(listOf(12L, 19L, 30L, 1L), listOf(R.string.leaderboard_infinity_easy, R.string.leaderboard_infinity_medium,
            R.string.leaderboard_infinity_hard, R.string.leaderboard_multiplayer_wins).map { GamesStandIn.scores[id(a, it)] })
        // The single win adds one step to each of four achievements whose ids contain
        // "multiplayer_games".
        assertEquals(4, GamesStandIn.achievementSteps.count { it.key.contains("multiplayer_games") && it.value == 1 })

        unlocked.clear()
        PlayGamesManager.onNewRelaxLevelPassed(3, true)
        PlayGamesManager.onNewInfinityLevelCompleted("infinity_hard", 31)
        TestApp.settle(300)
        // Passing an already-passed level or beating a score already rewarded unlocks nothing
        // again.
        assertTrue(unlocked.isEmpty())
    }

    @Test
    fun everyFifthLevelSavesToCloudAndFreshInstallLoadsItOnFirstSignIn() {
        GamesStandIn.signIn(null)
        var a = TestApp.launch(true)
        TestApp.settle { a.isSignedIn() }
        ProfileManager.multiplayerWins = 3
        passRelax(1..4)
        // Levels 1 to 4 write no save; the fifth does.
        assertTrue(GamesStandIn.savedGames.isEmpty())
        passRelax(5..5)
        TestApp.settle { GamesStandIn.savedGames["snapshot"]?.description != null }
        val saved = GamesStandIn.savedGames["snapshot"]!!
        assertTrue(saved.description.startsWith("Modified data at: ") && saved.coverImage != null)
        assertTrue(String(saved.data).contains("\"r3x3_5\":\"3,1,1,0,5\""))
        // the next level's unlock is stored in the background beside that save: save again after it
        TestApp.settle { io { repo().getLevel("relax_3x3_6")?.isUnlocked } == true }
        val firstAt = saved.lastModified
        // The 5 ms pause ensures the next save gets a strictly later lastModified.
        Thread.sleep(5)
        a.saveSnapshot()
        TestApp.settle { saved.lastModified > firstAt }
        val mine = levels()

        // the same player on a fresh install
        TestApp.controller!!.pause().stop().destroy()
        // Clears everything as a new install would, except the cloud snapshot.
        setUpFreshDeviceKeepingCloud()
        val savedAt = saved.lastModified
        Thread.sleep(5)
        // Without this reset the relaunch would skip the app's start-up work.
        MainActivity.isInited = false
        a = TestApp.launch(true)
        answerSignIn(a, true)
        // The snapshot is written again after the load, which marks that the first sign-in has
        // been handled.
        TestApp.settle { saved.lastModified > savedAt }
        assertEquals(mine, levels())
        assertEquals(3, ProfileManager.multiplayerWins)
    }

    @Test
    fun saveFormatRoundTripKeepsLevelsOfEachKindAndWins() {
        TestApp.launch(true)
        io {
            listOf(LevelProgressEntity("relax_3x3_1", null, null, null, 3, 1, true, true),
                LevelProgressEntity("relax_3x3_2", null, null, null, 3, 2, false, true),
                LevelProgressEntity("relax_8x8_170", null, null, null, 8, 170, true, false),
                LevelProgressEntity("infinity_easy", 12f, columns = 3),
                LevelProgressEntity("infinity_hard", 31f, columns = 8)).forEach { repo().addLevel(it) }
        }
        ProfileManager.multiplayerWins = 7
        val before = levels()
        // Serialises the database and the wins count into the cloud-save JSON.
        val json = io { SaveGame().loadFromDb().toString() }

        clearLevels()
        ProfileManager.multiplayerWins = 0
        val done = CountDownLatch(1)
        SaveGame().loadFromJson(json) { done.countDown() }
        // loadFromJson reports completion through its callback; the latch waits up to 10 s for it.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals(before, levels())
        assertEquals(7, ProfileManager.multiplayerWins)

        // a field that is no number: the save is read as unusable and the load still ends
        val unusable = CountDownLatch(1)
        // "x" is not a number, so the save cannot be used; the callback must still fire.
        SaveGame().loadFromJson("{\"mpWins\":1,\"levels\":{\"r3x3_1\":\"3,x,1,0,1\"}}") { unusable.countDown() }
        assertTrue(unusable.await(10, TimeUnit.SECONDS))
    }

    private fun setUpFreshDeviceKeepingCloud() {
        // Copied before setUp resets GamesStandIn, then put back afterwards.
        val cloud = HashMap(GamesStandIn.savedGames)
        setUp()
        GamesStandIn.savedGames.putAll(cloud)
    }

    private fun <T> io(block: suspend () -> T): T {
        var result: Result<T>? = null
        // Runs the suspend block on a new thread with runBlocking and joins it, so Room never runs
        // on the main thread; a failure inside the block is rethrown here through Result.
        thread { result = runCatching { runBlocking { block() } } }.join()
        return result!!.getOrThrow()
    }

    private fun repo(): DatabaseRepo = GlobalContext.get().get()

    private fun clearLevels() = io { AppDatabase.getDatabase(MainApplication.getAppContext()!!).clearAllTables() }

    /** What a save must keep of every stored level. */
    private fun levels() = io {
        // A set, so order does not matter; a missing high score counts as 0f, so null and zero
        // compare equal.
        repo().getRawAllLevels().map { listOf(it.id, it.columns, it.levelNumber, it.isCompleted, it.isUnlocked, it.highScore ?: 0f) }.toSet()
    }

    private fun id(a: MainActivity, res: Int) = a.getString(res)

    /** Each relax 3x3 level completed as the level screen's view model does. */
    private fun passRelax(levels: IntRange) = levels.forEach { n ->
        RelaxLevelViewModel().run { setLevelAndColumns(3, n); onLevelCompleted() }
        TestApp.settle { io { repo().getLevel("relax_3x3_$n")?.isCompleted } == true }
        TestApp.settle(300)
    }

    private fun click(a: MainActivity, id: Int) {
        RClickUtils.resetClick()
        a.findViewById<View>(id).performClick()
        TestApp.settle(800)
    }

    private fun visible(a: MainActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE

    /** The player finishes (or backs out of) the sign-in screen the app opened. */
    private fun answerSignIn(a: MainActivity, ok: Boolean) {
        val started = shadowOf(a).nextStartedActivityForResult
        // The test expects the sign-in screen to be started with request code 9001.
        assertEquals(9001, started.requestCode)
        // A successful answer returns the started intent as data; a cancelled one returns no data.
        shadowOf(a).receiveResult(started.intent, if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED, if (ok) started.intent else null)
        TestApp.settle(500)
    }

    private fun assertOpened(a: MainActivity, screen: String) =
        assertEquals("com.google.android.gms.games.$screen", shadowOf(a).nextStartedActivityForResult?.intent?.action)
}
