package net.selvovex.relax.connecter

import android.content.Intent
import android.os.Looper
import net.selvovex.relax.connecter.view.MainActivity
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Test helper: starts the app through its launcher intent and lets the main looper settle. */
object TestApp {
    var controller: ActivityController<MainActivity>? = null

    fun launch(): MainActivity {
        stopKoin()
        val app = MainApplication.getAppContext()!!
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        settle { MainActivity.isInited }
        return controller!!.get()
    }

    /** Runs the main looper (and lets io threads finish) until [done] holds or 10 s pass. */
    fun settle(done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) break
            Thread.sleep(5)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
