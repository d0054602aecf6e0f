package net.selvovex.relax.connecter.view.utils

import android.util.Log

/**
 * Thin wrapper over android.util.Log. It never throws, since it is called from catch blocks and
 * listeners; without a working Log (plain JVM) the message is dropped.
 */
object RLogger {
    private const val TAG = "RLogger"

    @JvmStatic
    fun v(msg: String?) = v(TAG, msg)

    @JvmStatic
    fun v(tag: String, msg: String?) = log(Log.VERBOSE, tag, msg.toString())

    @JvmStatic
    fun e(tag: String, msg: String?) = log(Log.ERROR, tag, msg.toString())

    @JvmStatic
    fun e(msg: String, t: Throwable?) = printException(t, msg, true)

    /**
     * Logs the message with the stack trace of t: as an error when asError is true, otherwise as a
     * warning.
     */
    @JvmStatic
    @JvmOverloads
    fun printException(t: Throwable?, msg: String, asError: Boolean = false) {
        try {
            log(if (asError) Log.ERROR else Log.WARN, TAG, msg + "\n" + Log.getStackTraceString(t))
        } catch (_: Throwable) {
        }
    }

    private fun log(priority: Int, tag: String, msg: String) {
        try {
            Log.println(priority, tag, msg)
        } catch (_: Throwable) {
        }
    }
}
