package net.selvovex.relax.connecter.view.utils

import android.content.Context
import android.net.ConnectivityManager

import net.selvovex.relax.connecter.MainApplication

object RNetwork {

    /**
     * True when the active network is connected. False without an app context, or when the check
     * fails.
     */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        return try {
            val manager = MainApplication.appContext
                ?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            manager?.activeNetworkInfo?.isConnected == true
        } catch (t: Throwable) {
            RLogger.printException(t, "RNetwork.isNetworkAvailable")
            false
        }
    }
}
