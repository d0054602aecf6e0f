/*
 * Starts listening for open rooms, and lets callers pause, resume or stop it.
 */
package net.selvovex.relax.connecter.data.repository.multiplayer

interface MultiplayerListRoomRepo {

    fun startListenForAvailableRooms()

    fun onDestroy()

    fun onPause()

    fun onResume()
}
