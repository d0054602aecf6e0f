/*
 * Finds the current process name: from Application on Android P and later, otherwise by matching
 * this process's pid among the running app processes.
 */
package net.selvovex.relax.connecter.view.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object RKotUtils {

    /**
     * Name of the current process, or null when it cannot be found.
     */
    fun getProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        // A null manager, a null process list or no pid match each give null.
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        return manager?.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName
    }
}
