/*
 * Listener with one hook, onTimerElapsed, for reacting when a timer elapses.
 */
package net.selvovex.relax.connecter.view.views

interface RCountdownListener {
    fun onTimerElapsed()
}
