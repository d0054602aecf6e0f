/*
 * Receives room-listing results: an error, an updated list, or no rooms.
 */
package net.selvovex.relax.connecter.data.repository.multiplayer

interface MultiplayerListRoomDataSourceCallback {

    fun onError()

    fun onRoomsUpdated(roomList: MutableList<MultiplayerRoomEntity>)

    fun onNoRoomsAvailable()

}
