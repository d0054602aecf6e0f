package net.selvovex.relax.connecter

import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.gridlayout.widget.GridLayout
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.fragments.LevelGeneratorFragment
import net.selvovex.relax.connecter.view.fragments.RelaxLevelFragment
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.utils.isConnected
import net.selvovex.relax.connecter.view.views.ConnectEntity
import net.selvovex.relax.connecter.view.views.ConnectEntity.Companion.CORNER_2
import net.selvovex.relax.connecter.view.views.ConnectEntity.Companion.HEAD_3
import net.selvovex.relax.connecter.view.views.ConnectEntity.Companion.HEAD_4
import net.selvovex.relax.connecter.view.views.GenerateConnectView
import net.selvovex.relax.connecter.view.views.SquareImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 15: the level editor, reached through its nav action, builds and shares a playable level. */
@RunWith(RobolectricTestRunner::class)
class LevelEditorTest {

    private fun current(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.nav_host)!!
        .childFragmentManager.primaryNavigationFragment

    private fun tap(view: View) {
        RClickUtils.resetClick()
        view.performClick()
        TestApp.settle(200)
    }

    @Test
    fun editorBuildsAConnectedBoardAndSharesItAsAPlayableLevel() {
        val activity = TestApp.launch(privacyAccepted = true)
        // a screen whose physical dpi is not its density bucket's: sizes in dp follow the density
        val metrics = MainApplication.appContext!!.resources.displayMetrics
        metrics.xdpi = metrics.densityDpi * 1.5f
        TestApp.nav(activity).navigate(R.id.action_homeFragment_to_levelGeneratorFragment)
        TestApp.settle { current(activity) is LevelGeneratorFragment }
        TestApp.settle(300)
        val root = current(activity)!!.requireView()
        val grid = root.findViewById<GridLayout>(R.id.gridLayout)
        val done = root.findViewById<ImageView>(R.id.done_imageView)
        fun cell(i: Int) = grid.getChildAt(i) as GenerateConnectView
        fun doneIcon() = shadowOf(done.drawable).createdFromResId

        // Empty 3x3 grid, 8 dp in from its side, and a palette of every piece.
        assertEquals(Math.round(8 * metrics.density), grid.paddingLeft)
        assertEquals(9, grid.childCount)
        assertTrue((0 until 9).all { cell(it).getCurrentType() == 0 })
        val palette = root.findViewById<FlexboxLayout>(R.id.flexbox_layout)
        val pieces = (0 until palette.childCount).map { palette.getChildAt(it) as SquareImageView }
            .associateBy { ConnectEntity.imageToTypeMap[it.imageResId] }
        assertEquals((1..15).toSet(), pieces.keys)

        // Minus and plus (data-bound) keep the size within 2..9 and rebuild the grid.
        val minus = root.findViewById<View>(R.id.minus_imageView)
        val plus = root.findViewById<View>(R.id.plus_imageView)
        repeat(2) { tap(minus) }
        assertEquals(4, grid.childCount)
        repeat(8) { tap(plus) }
        assertEquals(81, grid.childCount)
        repeat(6) { tap(minus) }
        assertEquals(9, grid.childCount)

        // A tapped cell is selected and takes the tapped palette piece.
        fun put(i: Int, type: Int) {
            tap(cell(i))
            assertEquals(R.drawable.generated_activated, cell(i).backgroundImage)
            tap(pieces[type]!!)
            assertEquals(type, cell(i).getCurrentType())
        }
        put(0, CORNER_2)
        put(1, HEAD_3)
        assertEquals(R.drawable.generated_deactivated, cell(0).backgroundImage)
        assertEquals(R.drawable.ic_done_transparent, doneIcon())
        shadowOf(activity).clearNextStartedActivities()
        tap(done) // not connected yet: nothing is shared
        assertNull(shadowOf(activity).nextStartedActivity)

        // The last piece connects the board: done turns green, the pieces are lit.
        put(3, HEAD_4)
        assertEquals(R.drawable.ic_done_green, doneIcon())
        assertEquals(ConnectEntity.enabledMap[CORNER_2], cell(0).imageResId)
        assertEquals(ConnectEntity.enabledMap[HEAD_4], cell(3).imageResId)

        // Done shares the level as the JSON that BaseLevelFragment.loadLevel reads.
        tap(done)
        val chooser = shadowOf(activity).nextStartedActivity
        val json = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        val entities = Gson().fromJson(json, Array<ConnectEntity>::class.java)
        assertEquals(listOf(CORNER_2, HEAD_3, 0, HEAD_4, 0, 0, 0, 0, 0), entities.map { it.correctType })

        // ...and it plays: loaded on the relax screen, its pieces turned right, it is connected.
        TestApp.nav(activity).navigate(R.id.relaxLevelFragment, RelaxLevelFragment.newArgsInstance(3, 1, false))
        TestApp.settle { (current(activity) as? RelaxLevelFragment)?.gridLayout?.childCount == 9 }
        val relax = current(activity) as RelaxLevelFragment
        relax.loadLevel(json)
        assertEquals(9, relax.gridLayout!!.childCount)
        relax.resolveConnections(9)
        assertTrue(relax.gridLayout!!.isConnected(3))
    }
}
