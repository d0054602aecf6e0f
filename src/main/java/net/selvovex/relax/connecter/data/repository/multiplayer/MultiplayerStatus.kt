/*
 * Groups the integer codes for player and room status, plus negative sentinels that mean no
 * accuracy or no timestamp was recorded.
 */
package net.selvovex.relax.connecter.data.repository.multiplayer

object MultiplayerStatus {

    /**
     * The value -1 lies outside the positive player codes 1 to 3, so it cannot be mistaken for a
     * real result.
     */
    const val PLAYER_STATUS_NO_STATUS: Int = -1
    const val PLAYER_STATUS_FAILED: Int = 1
    const val PLAYER_STATUS_SUCCESS: Int = 2
    const val PLAYER_STATUS_FORCED_FAILED: Int = 3
    const val NO_ACCURACY: Double = -1.0
    const val NO_TIMESTAMP: Long = -1L
    const val ROOM_STATUS_GAME_NOT_STARTED: Int = 0
    const val ROOM_STATUS_IS_PLAYING: Int = 1
    const val ROOM_STATUS_COMPLETED: Int = 2

}
