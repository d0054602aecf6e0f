/*
 * Converts multiplayer room data between the plain key/value maps that Firestore reads and writes
 * and a mutable MultiplayerRoomEntity, whose four player slots are flattened into separate fields
 * from player1 to player4. Incoming maps are parsed into an entity, and outgoing entities are
 * turned back into maps, with a server-side timestamp when none is set yet. The other functions
 * build per-slot player objects from an entity, build per-slot field names from a slot number, and
 * copy one entity's values onto another in place. The key strings must be spelled the same way in
 * every function, or the related field is silently dropped.
 */
package net.selvovex.relax.connecter.data.repository.multiplayer

import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import java.util.Date

/**
 * Holds no state, so every function works only on its arguments and can be called in any order.
 */
object MultiplayerMapper {
    /**
     * Returns null only when the map itself is null. Otherwise it starts from a default entity and
     * overwrites only the keys it recognises, so absent keys keep the entity's defaults. A value
     * of the wrong type, such as a String under "nrOfGames", makes its cast throw
     * ClassCastException and aborts the whole conversion. Integer fields arrive as Long and are
     * narrowed with toInt, which wraps values outside the Int range.
     */
    fun toMultiplayerRoomEntity(map: Map<String, Any?>?): MultiplayerRoomEntity? {
        // A missing document or snapshot with no data gives no entity, rather than an empty one.
        map ?: return null
        val entity = MultiplayerRoomEntity()
        for((key, inputValue) in map) {
            // A key stored with an explicit null is skipped, so it leaves the entity's default in
            // place instead of clearing it.
            inputValue ?: continue

            // Keys not listed below are ignored, so extra fields in the stored data do no harm.
            // "timestamp" must hold a Firebase Timestamp, which is turned into a java.util.Date.
            when (key) {
                "player1Won" -> entity.player1Won = inputValue as Boolean
                "player1Username" -> entity.player1Username = inputValue as String
                "player1CompletedTime" -> entity.player1CompletedTime = inputValue as Long
                "player1PhotoUrl" -> entity.player1PhotoUrl = inputValue as String
                "player1RequestRematch" -> entity.player1RequestRematch = inputValue as Boolean
                "player1RoomWins" -> entity.player1RoomWins = (inputValue as Long).toInt()
                "player1Uid" -> entity.player1Uid = inputValue as String

                "player2Won" -> entity.player2Won = inputValue as Boolean
                "player2Username" -> entity.player2Username = inputValue as String
                "player2CompletedTime" -> entity.player2CompletedTime = inputValue as Long
                "player2PhotoUrl" -> entity.player2PhotoUrl = inputValue as String
                "player2RequestRematch" -> entity.player2RequestRematch = inputValue as Boolean
                "player2RoomWins" -> entity.player2RoomWins = (inputValue as Long).toInt()
                "player2Uid" -> entity.player2Uid = inputValue as String

                "player3Won" -> entity.player3Won = inputValue as Boolean
                "player3Username" -> entity.player3Username = inputValue as String
                "player3CompletedTime" -> entity.player3CompletedTime = inputValue as Long
                "player3PhotoUrl" -> entity.player3PhotoUrl = inputValue as String
                "player3RequestRematch" -> entity.player3RequestRematch = inputValue as Boolean
                "player3RoomWins" -> entity.player3RoomWins = (inputValue as Long).toInt()
                "player3Uid" -> entity.player3Uid = inputValue as String

                "player4Won" -> entity.player4Won = inputValue as Boolean
                "player4Username" -> entity.player4Username = inputValue as String
                "player4CompletedTime" -> entity.player4CompletedTime = inputValue as Long
                "player4PhotoUrl" -> entity.player4PhotoUrl = inputValue as String
                "player4RequestRematch" -> entity.player4RequestRematch = inputValue as Boolean
                "player4RoomWins" -> entity.player4RoomWins = (inputValue as Long).toInt()
                "player4Uid" -> entity.player4Uid = inputValue as String

                "nrOfGames" -> entity.nrOfGames = (inputValue as Long).toInt()
                "levelId" -> entity.levelId = inputValue as String
                "secondsToPlay" -> entity.secondsToPlay = (inputValue as Long).toInt()
                "multiplayerVersion" -> entity.multiplayerVersion = (inputValue as Long).toInt()
                "roomNumber" -> entity.roomNumber = inputValue as String

                "isPrivate" -> entity.isPrivate = inputValue as Boolean
                "isFull" -> entity.isFull = inputValue as Boolean
                "isPlaying" -> entity.isPlaying = inputValue as Boolean
                "isGameOver" -> entity.isGameOver = inputValue as Boolean

                "maxPlayers" -> entity.maxPlayers = (inputValue as Long).toInt()
                "timestamp" -> entity.timestamp = (inputValue as Timestamp).toDate()
            }
        }

        return entity
    }

    /**
     * Always writes isFull, multiplayerVersion, nrOfGames, maxPlayers, isPlaying, isGameOver and
     * timestamp. Every other field is written only when it is non-null, so a null field produces
     * no key at all rather than a null value. The key names here must match the ones
     * toMultiplayerRoomEntity reads, or a written field will not come back on the next read.
     */
    fun fromMultiplayerRoomEntity(room: MultiplayerRoomEntity): Map<String, Any?> {
        val map = hashMapOf<String, Any?>()

        map["isFull"] = room.isFull
        if(room.levelId != null) map["levelId"] = room.levelId as String
        // Stored as an Int here but read back as a Long and narrowed, so a round trip keeps the
        // number; for example, 60 is written, read as 60L and becomes 60 again.
        if(room.secondsToPlay != null) map["secondsToPlay"] = room.secondsToPlay!!.toInt()
        map["multiplayerVersion"] = room.multiplayerVersion
        if(room.player1Uid != null) map["player1Uid"] = room.player1Uid as String
        if(room.player1Username != null) map["player1Username"] = room.player1Username as String
        if(room.player1CompletedTime != null) map["player1CompletedTime"] = room.player1CompletedTime as Long

        if(room.player1RoomWins != null) map["player1RoomWins"] = room.player1RoomWins!!.toInt()
        if(room.player1PhotoUrl != null) map["player1PhotoUrl"] = room.player1PhotoUrl as String
        if(room.player1Won != null) map["player1Won"] = room.player1Won as Boolean
        if(room.player1RequestRematch != null) map["player1RequestRematch"] = room.player1RequestRematch as Boolean
        if(room.player2Uid != null) map["player2Uid"] = room.player2Uid as String

        if(room.player2Username != null) map["player2Username"] = room.player2Username as String
        if(room.player2CompletedTime != null) map["player2CompletedTime"] = room.player2CompletedTime as Long
        if(room.player2RoomWins != null) map["player2RoomWins"] = room.player2RoomWins!!.toInt()
        if(room.player2PhotoUrl != null) map["player2PhotoUrl"] = room.player2PhotoUrl as String
        if(room.player2Won != null) map["player2Won"] = room.player2Won as Boolean

        if(room.player2RequestRematch != null) map["player2RequestRematch"] = room.player2RequestRematch as Boolean
        if(room.player3Uid != null) map["player3Uid"] = room.player3Uid as String
        if(room.player3Username != null) map["player3Username"] = room.player3Username as String
        if(room.player3CompletedTime != null) map["player3CompletedTime"] = room.player3CompletedTime as Long
        if(room.player3RoomWins != null) map["player3RoomWins"] = room.player3RoomWins!!.toInt()

        if(room.player3PhotoUrl != null) map["player3PhotoUrl"] = room.player3PhotoUrl as String
        if(room.player3Won != null) map["player3Won"] = room.player3Won as Boolean
        if(room.player3RequestRematch != null) map["player3RequestRematch"] = room.player3RequestRematch as Boolean
        if(room.player4Uid != null) map["player4Uid"] = room.player4Uid as String
        if(room.player4Username != null) map["player4Username"] = room.player4Username as String

        if(room.player4CompletedTime != null) map["player4CompletedTime"] = room.player4CompletedTime as Long
        if(room.player4RoomWins != null) map["player4RoomWins"] = room.player4RoomWins!!.toInt()
        if(room.player4PhotoUrl != null) map["player4PhotoUrl"] = room.player4PhotoUrl as String
        if(room.player4Won != null) map["player4Won"] = room.player4Won as Boolean
        if(room.player4RequestRematch != null) map["player4RequestRematch"] = room.player4RequestRematch as Boolean

        // These four are written even when they hold default values, so every write carries the
        // full game-state flags and counts.
        map["nrOfGames"] = room.nrOfGames
        map["maxPlayers"] = room.maxPlayers
        map["isPlaying"] = room.isPlaying
        map["isGameOver"] = room.isGameOver

        // Absent room numbers and privacy flags are left out of the map instead of being written
        // as null.
        if(room.roomNumber != null) map["roomNumber"] = room.roomNumber as String
        if(room.isPrivate != null) map["isPrivate"] = room.isPrivate as Boolean

        // A room without a timestamp yet gets the server time on write
        if(room.timestamp == null) map["timestamp"] = FieldValue.serverTimestamp()
        else if(room.timestamp != null) map["timestamp"] = room.timestamp as Date

        // The result is a new mutable HashMap, so the caller may add or change keys before writing
        // it.
        return map
    }

    /**
     * Builds one MultiplayerPlayerEntity for each slot whose Uid is non-null, in slot order from 1
     * to 4. Every occupied slot is included, with no filtering of any particular player. When
     * there are gaps, list positions do not match slot numbers; for example, with slots 1 and 3
     * filled the list has two entries and slot 3 is at index 1.
     */
    fun getPlayersFromRoom(roomEntity: MultiplayerRoomEntity): MutableList<MultiplayerPlayerEntity> {
        val remoteOpponents = mutableListOf<MultiplayerPlayerEntity>()
        // Arguments are positional, in the order uid, username, completedTime, photoUrl,
        // requestRematch, roomWins, won. All four blocks must keep this order to line up with the
        // constructor.
        if(roomEntity.player1Uid != null) remoteOpponents.add(MultiplayerPlayerEntity(
            roomEntity.player1Uid,
            roomEntity.player1Username,
            roomEntity.player1CompletedTime,
            roomEntity.player1PhotoUrl,
            roomEntity.player1RequestRematch,
            roomEntity.player1RoomWins,
            roomEntity.player1Won
        ))

        if(roomEntity.player2Uid != null) remoteOpponents.add(MultiplayerPlayerEntity(
            roomEntity.player2Uid,
            roomEntity.player2Username,
            roomEntity.player2CompletedTime,
            roomEntity.player2PhotoUrl,
            roomEntity.player2RequestRematch,
            roomEntity.player2RoomWins,
            roomEntity.player2Won
        ))

        if(roomEntity.player3Uid != null) remoteOpponents.add(MultiplayerPlayerEntity(
            roomEntity.player3Uid,
            roomEntity.player3Username,
            roomEntity.player3CompletedTime,
            roomEntity.player3PhotoUrl,
            roomEntity.player3RequestRematch,
            roomEntity.player3RoomWins,
            roomEntity.player3Won
        ))

        if(roomEntity.player4Uid != null) remoteOpponents.add(MultiplayerPlayerEntity(
            roomEntity.player4Uid,
            roomEntity.player4Username,
            roomEntity.player4CompletedTime,
            roomEntity.player4PhotoUrl,
            roomEntity.player4RequestRematch,
            roomEntity.player4RoomWins,
            roomEntity.player4Won
        ))

        return remoteOpponents
    }

    /**
     * Builds a slot's field name from its number; for example, 2 gives "player2Uid". There is no
     * range check, so 0 or 5 give names that toMultiplayerRoomEntity never reads.
     */
    fun getCurrentPlayerUid(playerNumber: Int): String {
        return "player${playerNumber}Uid"
    }

    fun getCurrentPlayerUsername(playerNumber: Int): String {
        return "player${playerNumber}Username"
    }

    /**
     * Follows the same pattern; for example, 3 gives "player3CompletedTime", which the mapper
     * reads as a Long.
     */
    fun getCurrentPlayerCompletedTime(playerNumber: Int): String {
        return "player${playerNumber}CompletedTime"
    }

    /**
     * For example, 1 gives "player1RoomWins", a value the mapper writes as an Int and reads back
     * through Long.
     */
    fun getCurrentPlayerRoomWins(playerNumber: Int): String {
        return "player${playerNumber}RoomWins"
    }

    fun getCurrentPlayerPhotoUrl(playerNumber: Int): String {
        return "player${playerNumber}PhotoUrl"
    }

    fun getCurrentPlayerRequestRematch(playerNumber: Int): String {
        return "player${playerNumber}RequestRematch"
    }

    /**
     * Overwrites beforeRoom in place with every field of newRoom, so any object holding beforeRoom
     * sees the new state without a new reference. Nulls are copied too, so a null in newRoom
     * clears the matching value in beforeRoom, unlike fromMultiplayerRoomEntity, which omits
     * nulls. A field left out of this list keeps beforeRoom's old value.
     */
    fun copyRoomValues(beforeRoom: MultiplayerRoomEntity, newRoom: MultiplayerRoomEntity) {
        beforeRoom.isFull = newRoom.isFull
        beforeRoom.levelId = newRoom.levelId
        beforeRoom.secondsToPlay = newRoom.secondsToPlay
        beforeRoom.multiplayerVersion = newRoom.multiplayerVersion

        beforeRoom.player1Uid = newRoom.player1Uid
        beforeRoom.player1Username = newRoom.player1Username
        beforeRoom.player1CompletedTime = newRoom.player1CompletedTime
        beforeRoom.player1RoomWins = newRoom.player1RoomWins
        beforeRoom.player1PhotoUrl = newRoom.player1PhotoUrl
        beforeRoom.player1Won = newRoom.player1Won
        beforeRoom.player1RequestRematch = newRoom.player1RequestRematch

        beforeRoom.player2Uid = newRoom.player2Uid
        beforeRoom.player2Username = newRoom.player2Username
        beforeRoom.player2CompletedTime = newRoom.player2CompletedTime
        beforeRoom.player2RoomWins = newRoom.player2RoomWins
        beforeRoom.player2PhotoUrl = newRoom.player2PhotoUrl
        beforeRoom.player2Won = newRoom.player2Won
        beforeRoom.player2RequestRematch = newRoom.player2RequestRematch

        beforeRoom.player3Uid = newRoom.player3Uid
        beforeRoom.player3Username = newRoom.player3Username
        beforeRoom.player3CompletedTime = newRoom.player3CompletedTime
        beforeRoom.player3RoomWins = newRoom.player3RoomWins
        beforeRoom.player3PhotoUrl = newRoom.player3PhotoUrl
        beforeRoom.player3Won = newRoom.player3Won
        beforeRoom.player3RequestRematch = newRoom.player3RequestRematch

        beforeRoom.player4Uid = newRoom.player4Uid
        beforeRoom.player4Username = newRoom.player4Username
        beforeRoom.player4CompletedTime = newRoom.player4CompletedTime
        beforeRoom.player4RoomWins = newRoom.player4RoomWins
        beforeRoom.player4PhotoUrl = newRoom.player4PhotoUrl
        beforeRoom.player4Won = newRoom.player4Won
        beforeRoom.player4RequestRematch = newRoom.player4RequestRematch

        beforeRoom.nrOfGames = newRoom.nrOfGames
        beforeRoom.maxPlayers = newRoom.maxPlayers
        beforeRoom.isPlaying = newRoom.isPlaying
        beforeRoom.isGameOver = newRoom.isGameOver

        beforeRoom.roomNumber = newRoom.roomNumber
        // The Date is assigned by reference, so afterwards both entities share the same Date
        // object.
        beforeRoom.timestamp = newRoom.timestamp
        beforeRoom.isPrivate = newRoom.isPrivate
    }
}
