/*
 * Checks game rules that need no screens: the level map and its boards, SingleLiveData's delivery,
 * and the Room-backed DatabaseRepo. The level test rebuilds every board as ConnectViews in a
 * GridLayout and runs the game's isConnected on it. It pins the level text with truncated SHA-256
 * fingerprints held in the companion. The repository test launches the app so Koin provides the
 * repository. It then uses io() for blocking reads off the main thread and settle or latches to
 * wait for writes that finish asynchronously.
 */
package net.selvovex.relax.connecter

import android.os.Looper
import androidx.gridlayout.widget.GridLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import net.selvovex.relax.connecter.data.repository.DatabaseRepo
import net.selvovex.relax.connecter.data.repository.RoomDatabaseRepoImpl
import net.selvovex.relax.connecter.data.room.entities.LevelProgressEntity
import net.selvovex.relax.connecter.view.utils.Levels
import net.selvovex.relax.connecter.view.utils.SingleLiveData
import net.selvovex.relax.connecter.view.utils.isConnected
import net.selvovex.relax.connecter.view.views.ConnectEntity
import net.selvovex.relax.connecter.view.views.ConnectView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** Issue 3: the rules of the level map, SingleLiveData and the Room repository. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /**
     * Hex of the SHA-256 of the text's UTF-8 bytes, cut to its first 16 hex digits, which is 8
     * bytes.
     */
    private fun sha(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }.take(16)

    /** Runs a blocking Room read off the main thread, as the app does. */
    private fun <T> io(block: () -> T): T {
        // runCatching keeps an exception from the worker thread, and getOrThrow rethrows it in the
        // test. join makes the result visible and ensures it is set before it is read.
        var result: Result<T>? = null
        thread { result = runCatching(block) }.join()
        return result!!.getOrThrow()
    }

    /**
     * Resolves the DatabaseRepo bound in the Koin context that the launched app started.
     */
    private fun repo(): DatabaseRepo = GlobalContext.get().get()

    @Test
    fun levelMapIsCompleteStableAndEveryBoardSolves() {
        val context = RuntimeEnvironment.getApplication()
        // 65 boards for 3x3 and 170 for each of 4x4 to 8x8, so 65 + 5 x 170 = 915 ids in total,
        // which must equal TOTAL_LEVELS.
        assertEquals(65, Levels.getRelaxLevelIds(3).size)
        for (columns in 4..8) assertEquals(170, Levels.getLevelsCountForColumns(columns))
        assertTrue(Levels.getRelaxLevelIds(9).isEmpty())
        val ids = (3..8).flatMap { Levels.getRelaxLevelIds(it) }
        assertEquals(listOf("relax_3x3_1", "relax_8x8_170"), listOf(ids.first(), ids.last()))
        assertEquals(Levels.TOTAL_LEVELS, ids.size)
        assertEquals(ids.toSet(), Levels.levelsMap.keys)
        // One past the last 3x3 level has no text.
        assertNull(Levels.getXmlFromLevel("relax_3x3_66"))

        // The same id gives the same board on every machine: fixed fingerprints.
        assertEquals(FINGERPRINT_3X3_1, sha(Levels.getXmlFromLevel("relax_3x3_1")!!))
        assertEquals(FINGERPRINT_8X8_170, sha(Levels.getXmlFromLevel("relax_8x8_170")!!))
        // Covers every level's text in id order, so changing, reordering or adding any board
        // changes this value.
        assertEquals(FINGERPRINT_ALL, sha(ids.joinToString("\n") { Levels.levelsMap[it]!! }))

        // Every board, its pieces turned to their correct types, passes the game's win rule.
        val grid = GridLayout(context)
        for (columns in 3..8) for (id in Levels.getRelaxLevelIds(columns)) {
            // One grid is reused for every board, so it is emptied first.
            grid.removeAllViews()
            // Each level's text is a JSON array of ConnectEntity, parsed with Gson.
            for (entity in Gson().fromJson(Levels.getXmlFromLevel(id), Array<ConnectEntity>::class.java)) {
                grid.addView(ConnectView(context).apply { setData(entity, null); setEnabledImage() })
            }
            // A board of n columns must have n x n pieces; for example, 8x8 needs 64.
            assertEquals(id, columns * columns, grid.childCount)
            // isConnected must hold with every piece showing its enabled, correct image.
            assertTrue("$id is not solvable", grid.isConnected(columns))
        }
    }

    @Test
    fun singleLiveDataDeliversEachValueOnce() {
        // A minimal owner whose registry is set to RESUMED, so observers attached to it are
        // active.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override val lifecycle: Lifecycle get() = registry
        }
        owner.registry.currentState = Lifecycle.State.RESUMED
        val live = SingleLiveData<Int>()
        val first = ArrayList<Int>()
        val late = ArrayList<Int>()
        live.observe(owner) { first.add(it) }
        // Set on the main thread, the value reaches the first observer at once.
        live.value = 1
        live.observe(owner) { late.add(it) } // attaches after the value: must not get it again
        shadowOf(Looper.getMainLooper()).idle()
        // postValue goes through the main looper, so it only arrives after the idle below.
        live.postValue(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1, 2), first)
        // late stays empty, so value 2 also reaches only the first observer.
        assertEquals(emptyList<Int>(), late)
    }

    @Test
    fun roomRepoUnlockCompleteCountAndHighscoreRules() {
        // Launching the app starts Koin, which supplies the repository.
        TestApp.launch(privacyAccepted = true)
        val repo = repo()
        assertTrue(repo is RoomDatabaseRepoImpl)
        assertNull(io { repo.getLevel("relax_5x5_99") })
        // A baseline, because launching may already have stored progress rows.
        val countBefore = io { repo.getCountCompletedAllLevels() }

        // Unlocking inserts a missing level; completing keeps it unlocked; unlocking again keeps it completed.
        repo.updateLevelUnlocked("relax_4x4_2", 4, 2)
        // Writes run asynchronously, so the read is polled until the row appears.
        TestApp.settle { io { repo.getLevel("relax_4x4_2") } != null }
        assertEquals(false, io { repo.getLevel("relax_4x4_2") }!!.isCompleted)
        // Both completion callbacks must run, one for the existing row and one for the row
        // inserted as completed.
        val done = CountDownLatch(2)
        repo.updateLevelCompleted("relax_4x4_2", 4, 2) { done.countDown() }
        repo.updateLevelCompleted("relax_4x4_3", 4, 3) { done.countDown() } // missing: inserted completed
        assertTrue(done.await(10, TimeUnit.SECONDS))
        repo.updateLevelUnlocked("relax_4x4_3", 4, 3)
        repo.updateHighscore("relax_4x4_3", 4, 7f) // an update must not wipe the other columns
        // Waiting for the highscore also lets the earlier unlock finish, because the check below
        // relies on both writes.
        TestApp.settle { io { repo.getFloatHighScore("relax_4x4_3") } == 7f }
        for (id in listOf("relax_4x4_2", "relax_4x4_3")) io { repo.getLevel(id) }!!.let {
            assertEquals(id, true, it.isCompleted)
            assertEquals(id, true, it.isUnlocked)
        }

        // Only completed relax levels count, workshop (columns -1) and other ids do not.
        io { runBlocking {
            repo.addLevel(LevelProgressEntity("relax_w1", columns = -1, isCompleted = true))
            repo.addLevel(LevelProgressEntity("infinity_3x3", columns = 3, isCompleted = true))
        } }
        // The +2 is relax_4x4_2 and relax_4x4_3, completed above. relax_w1 and infinity_3x3 add
        // nothing.
        assertEquals(countBefore + 2, io { repo.getCountCompletedAllLevels() })
        // The cached count must match the count the query returns.
        assertEquals(countBefore + 2, repo.getCacheCountCompletedAllLevels())

        // A size is fully completed only when all its levels are.
        assertFalse(io { repo.isCategoryFullCompleted(3) })
        val all3 = CountDownLatch(65)
        // Completes all 65 3x3 levels, numbered 1 to 65; the latch waits for each callback.
        Levels.getRelaxLevelIds(3).forEachIndexed { i, id -> repo.updateLevelCompleted(id, 3, i + 1) { all3.countDown() } }
        assertTrue(all3.await(20, TimeUnit.SECONDS))
        assertTrue(io { repo.isCategoryFullCompleted(3) })
        assertFalse(io { repo.isCategoryFullCompleted(4) })

        // Highscore: inserted for a missing level, then updated in place.
        repo.updateHighscore("infinity_5x5", 5, 12f)
        TestApp.settle { io { repo.getFloatHighScore("infinity_5x5") } == 12f }
        repo.updateHighscore("infinity_5x5", 5, 20f)
        TestApp.settle { io { repo.getFloatHighScore("infinity_5x5") } == 20f }
        assertEquals(20f, io { repo.getFloatHighScore("infinity_5x5") })
        // The row inserted for the highscore keeps the size it was given.
        assertEquals(5, io { repo.getLevel("infinity_5x5") }!!.columns)
    }

    /**
     * The first 16 hex digits of sha() over the level text; a change to the boards changes them.
     */
    companion object {
        const val FINGERPRINT_3X3_1 = "58044e8871e80f30"
        const val FINGERPRINT_8X8_170 = "a83c2e01ce3c3400"
        const val FINGERPRINT_ALL = "ecfc243b729ad049"
    }
}
