/*
 * Declares the events a multiplayer data source reports to its listener: errors, waiting and
 * joining states, player-list changes, rematch requests, and the start and end of a level. Both
 * roomId parameters default to null.
 */
package net.selvovex.relax.connecter.data.repository.multiplayer

interface MultiplayerDataSourceCallback {

    fun onErrorRoomFull()

    fun onUserNotSignedIn()

    fun onUpdatePlayers(playersList: List<MultiplayerPlayerEntity>, maxPlayers: Int)

    fun onWaitJoiningOtherPlayers(roomId: String? = null)

    fun onJoinedRoomWaitingGame(roomId: String? = null)

    fun onRequestedRematch(playerUsername: String?)

    fun onStartLevel(levelId: String, secondsToPlay: Int, playersList: List<MultiplayerPlayerEntity>, maxPlayers: Int, isPrivate: Boolean?)

    fun onWaitCreatingRoom()

    fun onCreateLevelError()

    fun onGameOver(playersList: List<MultiplayerPlayerEntity>)

}
