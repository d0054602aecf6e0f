/*
 * Debounces clicks and back presses across the whole process with two shared timestamps. Click
 * checks compare the time since the last accepted click with a window, 700 ms by default, and
 * record the time only when they accept; justCheckAllowClick reads without recording. Back checks
 * use a separate timestamp, which blockBack can set to refuse back for the next window.
 */
package net.selvovex.relax.connecter.view.utils

import net.selvovex.relax.connecter.data.media.MediaDataStore

object RClickUtils {
    private var LAST_CLICK_MILLIS: Long = 0
    private var LAST_BLOCK_MILLIS: Long = 0
    private const val MIN_CLICK_WAIT_DURATION_MILLIS = 700L

    fun allowClick(): Boolean {
        val now = System.currentTimeMillis()
        val allowFlag = now - LAST_CLICK_MILLIS > MIN_CLICK_WAIT_DURATION_MILLIS
        if (allowFlag) {
            LAST_CLICK_MILLIS = now
        }
        return allowFlag
    }

    fun notAllowClick(): Boolean {
        return !allowClick()
    }

    fun allowClick(minClickWaitDurationMillis: Long, playClickSound: Boolean = false): Boolean {
        val now = System.currentTimeMillis()
        val allowFlag = now - LAST_CLICK_MILLIS > minClickWaitDurationMillis
        if (allowFlag) {
            LAST_CLICK_MILLIS = now
            if (playClickSound) {
                MediaDataStore.getInstance().playClickMusic()
            }
        }
        return allowFlag
    }

    fun justCheckAllowClick(minClickWaitDurationMillis: Long): Boolean {
        val now = System.currentTimeMillis()
        return now - LAST_CLICK_MILLIS > minClickWaitDurationMillis
    }

    fun allowBack(minClickWaitDurationMillis: Long): Boolean {
        val now = System.currentTimeMillis()
        val allowFlag = now - LAST_BLOCK_MILLIS > minClickWaitDurationMillis
        if (allowFlag) {
            LAST_BLOCK_MILLIS = now
        }
        return allowFlag
    }

    fun allowBack(): Boolean {
        return allowBack(400)
    }

    fun blockBack() {
        LAST_BLOCK_MILLIS = System.currentTimeMillis()
    }

    /**
     * Zeroing the timestamp makes the next click check pass, since the current time minus zero
     * exceeds any window.
     */
    fun resetClick() {
        LAST_CLICK_MILLIS = 0
    }
}
