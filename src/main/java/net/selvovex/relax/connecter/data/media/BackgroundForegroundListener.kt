/*
 * Tracks whether any activity of the app is showing by watching every activity's pause and resume,
 * and turns that into foreground and background events. A pause posts a delayed check, and a
 * resume within CHECK_DELAY cancels it, so moving from one activity to the next does not count as
 * leaving. On going to the background it pauses the music service and tells the listener. On
 * coming back it restarts music if the settings allow and tells the listener. It registers itself
 * as soon as it is built.
 */
package net.selvovex.relax.connecter.data.media

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.util.Log

class BackgroundForegroundListener constructor(val application: Application): Application.ActivityLifecycleCallbacks {
    /**
     * Starts false, so the first resume after construction counts as coming to the foreground and
     * may start music.
     */
    private var isForeground: Boolean = false
    private var paused: Boolean = true
    /**
     * Built without a looper argument, it posts to the looper of the thread that creates this
     * object.
     */
    private val handler = Handler()
    private var listener: Listener? = null
    /**
     * Holds the last posted check so that a later pause or resume can cancel it before it runs.
     */
    private var check: Runnable?= null

    val isBackground: Boolean
        get() = !isForeground

    interface Listener {
        fun onBecameForeground()
        fun onBecameBackground()
    }

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onActivityPaused(activity: Activity) {
        paused = true

        if (check != null)
            handler.removeCallbacks(check)

        val listener = this
        handler.postDelayed(Runnable
        {
            try
            {
                // Both flags must hold, because a resume during the delay sets paused to false.
                // Example: A pauses, B resumes 100 ms later, the check is removed and the app
                // never counts as backgrounded.
                if (listener.isForeground && listener.paused)
                {
                    listener.isForeground = false
                    BackgroundMusicService.pause(listener.application)
                    Log.v("Android", "went background")
                    listener.listener?.onBecameBackground()

                }
                else
                {
                    Log.v("Android", "is in foreground")
                }
            } catch (e: Throwable)
            {
                Log.e("Android:", "checkRunnabme BackgroundForegroundListener", e)
            }
        }.also { check = it }, CHECK_DELAY)
    }

    override fun onActivityResumed(activity: Activity) {
        paused = false
        val wasBackground = !isForeground
        isForeground = true

        if (check != null)
            handler.removeCallbacks(check)

        if (wasBackground) {
            startServiceIfNeeded()
            listener?.onBecameForeground()
        }
    }

    fun startServiceIfNeeded() {
        try {
            if (MediaDataStore.getInstance().isBgMusicEnabled) {
                BackgroundMusicService.play(application)
            }
        } catch (t: Throwable) {
        }
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
    override fun onActivityStarted(activity: Activity) {}

    companion object
    {
        // Milliseconds between a pause and the check that decides whether the app went to the
        // background.
        const val CHECK_DELAY : Long = 500
    }
}
