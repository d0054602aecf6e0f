/*
 * Lets a tile report taps and ask whether play still continues.
 */
package net.selvovex.relax.connecter.view.views

interface ConnectViewCallback {
    fun onNewClicked()
    fun isStillPlaying(): Boolean
}
