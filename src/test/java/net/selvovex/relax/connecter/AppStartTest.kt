/*
 * Launches MainActivity with nothing accepted and checks that the privacy screen's accept and
 * options buttons exist. It then prints every visible non-blank text in the window and renders the
 * decor view into a PNG. collectTexts walks the view tree depth-first. save forces a measure and
 * layout pass at a fixed size before drawing, because only laid-out views draw anything. The
 * NATIVE graphics mode makes Robolectric's Bitmap and Canvas draw real pixels.
 */
package net.selvovex.relax.connecter

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import net.selvovex.relax.connecter.view.MainActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a phone's launcher does and shows its first screen: on a fresh install the
 * privacy screen. Also the README's start command (prints the texts shown, saves a picture to
 * target/first-screen.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Test
    fun launcherStartShowsPrivacyScreen() {
        val activity = TestApp.launch()
        assertNotNull(activity.findViewById<View>(R.id.accept_button))
        assertNotNull(activity.findViewById<View>(R.id.options_button))

        val texts = ArrayList<String>()
        collectTexts(activity.window.decorView, texts)
        println("First screen texts:")
        texts.forEach { println("  $it") }
        save(activity, File("target/first-screen.png"))
    }

    /**
     * Returns before recursing, so an invisible view hides the texts of all its children too.
     */
    private fun collectTexts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }

    private fun save(activity: MainActivity, file: File) {
        val root = activity.window.decorView
        // EXACTLY specs force the root to 720 by 1280 whatever size the test display reports.
        val w = 720
        val h = 1280
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, w, h)
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Creates target/ when it is missing, so outputStream does not fail.
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture of the screen: ${file.absolutePath}")
    }
}
