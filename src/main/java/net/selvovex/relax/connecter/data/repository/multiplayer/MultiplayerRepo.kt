/*
 * Declares the operations a multiplayer room implementation must provide, from creating or joining
 * a room through the game's end, rematch and teardown.
 */
package net.selvovex.relax.connecter.data.repository.multiplayer

interface MultiplayerRepo {

    fun createRoom(maxPlayers: Int, isPrivate: Boolean)
    fun joinRoom(roomId: String)
    fun onGameCompleted(milliseconds: Long)
    fun onDestroy()
    fun onRematch()

    fun onTimeIsUp()
    fun forceOtherPlayersToNotRematch()

    fun forceOtherPlayersToLose()

}
