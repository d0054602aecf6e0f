/*
 * Holds the state of one multiplayer room for storage in Firestore: the level and play time, four
 * fixed player slots, and flags for being full, playing and game over. Each slot repeats the same
 * seven fields under a player1 to player4 prefix, so code that reads or writes a player must pick
 * its field set by slot number. When timestamp is null on write, the Firestore server fills it
 * with its own time.
 */
package net.selvovex.relax.connecter.data.repository.multiplayer

import com.google.firebase.firestore.ServerTimestamp
import java.util.Date

/**
 * Every constructor parameter has a default, which gives Kotlin a no-argument constructor that
 * Firestore needs to build this class from a document snapshot.
 */
data class MultiplayerRoomEntity(
        var id: String? = null,
        var isFull: Boolean = false,
        var levelId: String? = null,
        var secondsToPlay: Int? = null,
        var multiplayerVersion: Int = 0,
        var player1Uid: String? = null,
        var player1Username: String? = null,
        var player1CompletedTime: Long? = null,
        var player1RoomWins: Int? = null,
        var player1PhotoUrl: String? = null,
        var player1Won: Boolean? = null,
        var player1RequestRematch: Boolean? = null,
        var player2Uid: String? = null,
        var player2Username: String? = null,
        var player2CompletedTime: Long? = null,
        var player2RoomWins: Int? = null,
        var player2PhotoUrl: String? = null,
        var player2Won: Boolean? = null,
        var player2RequestRematch: Boolean? = null,
        var player3Uid: String? = null,
        var player3Username: String? = null,
        var player3CompletedTime: Long? = null,
        var player3RoomWins: Int? = null,
        var player3PhotoUrl: String? = null,
        var player3Won: Boolean? = null,
        var player3RequestRematch: Boolean? = null,
        var player4Uid: String? = null,
        var player4Username: String? = null,
        var player4CompletedTime: Long? = null,
        var player4RoomWins: Int? = null,
        var player4PhotoUrl: String? = null,
        var player4Won: Boolean? = null,
        var player4RequestRematch: Boolean? = null,
        var nrOfGames: Int = 0,
        var maxPlayers: Int = 2,
        var isPlaying: Boolean = false,
        var isGameOver: Boolean = false,
        var roomNumber : String? = null,
        var isPrivate : Boolean? = false,

        @ServerTimestamp
        var timestamp: Date? = null
)
