/*
 * Application subclass that stores itself in a companion field when created and resets
 * MainActivity.isInited to false.
 */
package net.selvovex.relax.connecter

import androidx.multidex.MultiDexApplication

import net.selvovex.relax.connecter.view.MainActivity

class MainApplication : MultiDexApplication() {
    companion object {
        @get:JvmName("appContextValue")
        var appContext: MainApplication? = null

        fun getAppContext() = appContext
    }

    override fun onCreate() {
        super.onCreate()
        // appContext stays null until this line runs, so getAppContext returns null before
        // onCreate.
        appContext = this
        MainActivity.isInited = false
    }
}
