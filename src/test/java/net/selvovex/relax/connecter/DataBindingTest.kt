/*
 * Runs a portrait pass and then a landscape pass, each with an inflater whose context carries the
 * current skin's theme and the forced orientation. In each pass it inflates five data-binding
 * layouts, binds view models and checks the generated class, the adapter wiring, texts, drawables
 * and the LiveData that clicks feed. The local inflate helper asserts that a class ending in
 * "LandImpl" is used exactly when landscape is forced and the layout has a land variant. After
 * each click, TestApp.settle lets posted work run before the LiveData is read.
 */
package net.selvovex.relax.connecter

import android.content.res.Configuration
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import net.selvovex.relax.connecter.data.repository.Skins
import net.selvovex.relax.connecter.data.repository.SkinsManager
import net.selvovex.relax.connecter.databinding.FreePlayLevelSelectorFragmentBinding
import net.selvovex.relax.connecter.databinding.LevelGeneratorFragmentBinding
import net.selvovex.relax.connecter.databinding.LevelItemBinding
import net.selvovex.relax.connecter.databinding.SkinItemBinding
import net.selvovex.relax.connecter.databinding.SkinsFragmentBinding
import net.selvovex.relax.connecter.model.LevelItemObservable
import net.selvovex.relax.connecter.model.SkinsObservable
import net.selvovex.relax.connecter.viewmodel.FreePlayLevelSelectorViewModel
import net.selvovex.relax.connecter.viewmodel.LevelGeneratorViewModel
import net.selvovex.relax.connecter.viewmodel.SkinsViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 6: every registered data-binding layout, default and land, binds its variables and clicks. */
@RunWith(RobolectricTestRunner::class)
class DataBindingTest {

    @Test
    fun everyRegisteredLayoutBindsValuesAndClicksInBothOrientations() {
        val activity = TestApp.launch(privacyAccepted = true)
        for (land in listOf(false, true)) {
            // Copies the activity's configuration so only the orientation differs, and the
            // activity's own resources stay untouched.
            val config = Configuration(activity.resources.configuration)
            config.orientation = if (land) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT
            val context = ContextThemeWrapper(activity, SkinsManager.getInstance().currentTheme.themeStyle)
            // applyOverrideConfiguration must come before the wrapper's resources are first used,
            // or ContextThemeWrapper throws; the inflater clone on the next line is the first
            // user.
            context.applyOverrideConfiguration(config)
            // cloneInContext makes inflation resolve layouts through the overridden context, so
            // the orientation qualifier chooses the layout variant.
            val inflater = LayoutInflater.from(activity).cloneInContext(context)
            fun <T : ViewDataBinding> inflate(layout: Int, hasLand: Boolean): T {
                val binding = DataBindingUtil.inflate<T>(inflater, layout, null, false)
                // Example: in the land pass with hasLand true the class must end in LandImpl;
                // level_item and skin_item pass false, so in both passes theirs must not.
                assertEquals("$layout land=$land", land && hasLand, binding.javaClass.simpleName.endsWith("LandImpl"))
                return binding
            }

            val levels = FreePlayLevelSelectorViewModel()
            inflate<FreePlayLevelSelectorFragmentBinding>(R.layout.free_play_level_selector_fragment, true).apply {
                model = levels
                executePendingBindings()
                assertSame(levels.adapter, recyclerView.adapter)
            }
            val skins = SkinsViewModel()
            inflate<SkinsFragmentBinding>(R.layout.skins_fragment, true).apply {
                // setVariable returns true only when the layout declares that variable, so this
                // also checks that skins_fragment declares model.
                assertTrue(setVariable(BR.model, skins))
                executePendingBindings()
                assertSame(skins.adapter, recyclerView.adapter)
            }
            val editor = LevelGeneratorViewModel()
            inflate<LevelGeneratorFragmentBinding>(R.layout.level_generator_fragment, true).apply {
                levelGeneratorViewModel = editor
                executePendingBindings()
                // A tap on minus must read 2 and the following tap on plus must bring the value
                // back to 3.
                minusImageView.performClick()
                TestApp.settle(50)
                assertEquals(2, editor.columnsLiveData.value)
                plusImageView.performClick()
                TestApp.settle(50)
                assertEquals(3, editor.columnsLiveData.value)
            }

            // With position 7 the title must read "7". compoundDrawables[1] is the top drawable:
            // it is present while the item is locked and gone after setIsUnlocked(true) and a
            // second executePendingBindings.
            val level = LevelItemObservable(3).apply { position = 7 }
            inflate<LevelItemBinding>(R.layout.level_item, false).apply {
                assertTrue(setVariable(BR.obj, level))
                assertTrue(setVariable(BR.viewModel, levels))
                executePendingBindings()
                assertEquals("7", titleTextView.text.toString())
                assertNotNull(titleTextView.compoundDrawables[1]) // locked
                level.setIsUnlocked(true)
                executePendingBindings()
                assertNull(titleTextView.compoundDrawables[1])
                // A click on the item root must deliver the very same observable to the selector
                // view model's navigatorLiveData.
                root.performClick()
                TestApp.settle(50)
                assertSame(level, levels.navigatorLiveData.value)
            }
            // Both constructor arguments are the same skin, and for this item the checkbox
            // drawable is expected to be set.
            val skin = SkinsObservable(Skins.SKIN_WHITE, Skins.SKIN_WHITE)
            inflate<SkinItemBinding>(R.layout.skin_item, false).apply {
                assertTrue(setVariable(BR.obj, skin))
                assertTrue(setVariable(BR.viewModel, skins))
                executePendingBindings()
                assertNotNull(checkboxImageView.drawable) // the selected skin is checked
                squareLayout.performClick()
                TestApp.settle(50)
                assertSame(skin, skins.navigatorLiveData.value)
            }
        }
    }
}
