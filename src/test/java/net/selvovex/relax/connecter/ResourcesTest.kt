package net.selvovex.relax.connecter

import android.view.ContextThemeWrapper
import net.selvovex.relax.connecter.data.repository.Skins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 5: every layout inflates under each skin theme. */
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
}
