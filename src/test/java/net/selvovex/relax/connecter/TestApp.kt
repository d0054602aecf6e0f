package net.selvovex.relax.connecter

import android.os.Looper
import androidx.navigation.NavController
import androidx.navigation.findNavController
import net.selvovex.relax.connecter.data.repository.ProfileManager
import net.selvovex.relax.connecter.view.MainActivity
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Test helper: starts the app through its launcher intent and lets the main looper settle. */
object TestApp {
    var controller: ActivityController<MainActivity>? = null

    /** Starts MainActivity as the launcher does; [privacyAccepted] as if accepted on an earlier start. */
    fun launch(privacyAccepted: Boolean = false): MainActivity {
        stopKoin()
        if (privacyAccepted) ProfileManager.setPrivacyAccepted(true)
        val app = MainApplication.getAppContext()!!
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        settle { MainActivity.isInited }
        settle(500)
        return controller!!.get()
    }

    fun nav(activity: MainActivity): NavController = activity.findNavController(R.id.nav_host)

    /** Runs the main looper (letting io threads finish) until [done] holds or 10 s pass. */
    fun settle(done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) break
            Thread.sleep(5)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper for [millis] of app time, giving io threads real time too. */
    fun settle(millis: Long) {
        var left = millis
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(2)
            left -= 20
        }
    }
}
