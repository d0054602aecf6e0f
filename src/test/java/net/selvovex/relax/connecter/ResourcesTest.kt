package net.selvovex.relax.connecter

import android.graphics.BitmapFactory
import android.view.ContextThemeWrapper
import net.selvovex.relax.connecter.data.repository.Skins
import net.selvovex.relax.connecter.view.views.ConnectEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Issue 5: every layout inflates under each skin theme. Issue 18: a piece shows its type and state. */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    @Test
    fun everyLayoutInflatesUnderEverySkin() {
        val activity = TestApp.launch(privacyAccepted = true)
        // A context without the app's theme, so a skin cannot borrow an attribute it lacks.
        val bare = activity.application.createConfigurationContext(activity.application.resources.configuration)
        assertTrue(!bare.theme.resolveAttribute(R.attr.text_color, android.util.TypedValue(), true))
        val layouts = R.layout::class.java.fields.associate { it.name to it.getInt(null) }
        assertEquals(28, Skins.values().size)
        val failures = ArrayList<String>()
        for (skin in Skins.values()) {
            // The activity's inflater, as fragments use it (AppCompat views, FragmentContainerView).
            val inflater = activity.layoutInflater.cloneInContext(ContextThemeWrapper(bare, skin.themeStyle))
            for ((name, layout) in layouts) {
                try {
                    inflater.inflate(layout, null, false)
                } catch (t: Throwable) {
                    failures.add("${skin.name} $name: $t")
                }
            }
        }
        assertTrue(failures.joinToString("\n"), failures.isEmpty())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun eachPieceTypeAndStateHasItsOwnImage() {
        val res = RuntimeEnvironment.getApplication().resources
        val images = (ConnectEntity.LINE_1..ConnectEntity.HEAD_4).flatMap { listOf(ConnectEntity.disabledMap[it]!!, ConnectEntity.enabledMap[it]!!) }
            .map { id -> BitmapFactory.decodeResource(res, id).let { b -> IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }.toList() } }
        // 15 types in two states: no two alike
        assertEquals(30, images.toSet().size)
    }
}
