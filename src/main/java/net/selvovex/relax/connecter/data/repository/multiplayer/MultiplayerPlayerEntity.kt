/*
 * Holds one player's state within a multiplayer room; every field is nullable and defaults to
 * null, so an instance can be built with no arguments.
 */
package net.selvovex.relax.connecter.data.repository.multiplayer

data class MultiplayerPlayerEntity(
        var playerUid: String? = null,
        var playerUsername: String? = null,
        var playerCompletedTime: Long? = null,
        var playerPhotoUrl: String? = null,
        var playerRequestRematch: Boolean? = null,
        var playerRoomWins: Int? = null,
        var playerWon: Boolean? = null
)
