/*
 * Keeps one multiplayer room as a Firestore document and turns its changes into callback events
 * for the game screen. createRoom adds a new document and joinRoom claims a free slot in a
 * transaction; both then go through onRoomCreated, which stores the reference, starts a repeating
 * timestamp refresh, subscribes to snapshots and deletes the user's other open rooms. Each
 * snapshot reaches onRoomUpdated, which keeps the latest entity and uses local flags so that
 * start, game-over and rematch callbacks fire once per transition. The result and rematch writes
 * target the fields of currentPlayerPosition, which is only learned from a snapshot. onDestroy
 * stops the listener and the timer.
 */
package net.selvovex.relax.connecter.data.repository.multiplayer

import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.firestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import net.selvovex.relax.connecter.view.utils.RLogger

/**
 * Every outcome reaches the caller through callback, not through return values, because all the
 * Firestore work finishes asynchronously.
 */
class MultiplayerDataSource(private val callback: MultiplayerDataSourceCallback) : MultiplayerRepo {

    val db = Firebase.firestore
    /**
     * Stays null until onRoomCreated, so each roomRef?.update before that writes nothing.
     */
    private var roomRef: DocumentReference? = null

    /**
     * The newest snapshot, read by the timestamp timer and by the force methods to decide which
     * fields to write.
     */
    private var lastRoomEntity: MultiplayerRoomEntity? = null

    /**
     * Stays -1 until a snapshot lists the current uid in one of the four slots.
     */
    private var currentPlayerPosition = -1 // position 1,2,3,4

    /**
     * Decides which waiting callback onRoomCreated fires; it is set before the asynchronous work
     * starts.
     */
    private var isJoinRoom = false
    private var roomChangesRegistration: ListenerRegistration? = null

    private var isPlaying = false
    private var isGameOver = false // when game is over
    /**
     * Lets onRequestedRematch fire only once per finished game, and is reset when the next game
     * starts.
     */
    private var someoneRequestedRematch = false

    /**
     * Only the success paths check this flag, so a room created or joined after onDestroy never
     * gets a listener or a timer.
     */
    private var isDestroyed = false

    private var updatingTimestampJob: Job? = null

    companion object {
        private const val MULTIPLAYER_COLLECTION_NAME = "multiplayer_rooms"
        private const val UPDATING_TIMESTAMP_TIMER_MS = 15000L
    }

    override fun createRoom(maxPlayers: Int, isPrivate: Boolean) {

        if (Firebase.auth.currentUser == null) {
            callback.onUserNotSignedIn()
            return
        }

        isJoinRoom = false

        callback.onWaitCreatingRoom()

        val roomsCollection = db.collection(MULTIPLAYER_COLLECTION_NAME)

        // The new room holds the current user as player1, with an empty string when there is no
        // photo URL.
        val room = MultiplayerMapper.fromMultiplayerRoomEntity(generateCreateRoom(maxPlayers, isPrivate))

        val newEntry = roomsCollection.add(room)

        newEntry.addOnSuccessListener {
            if (!isDestroyed) {
                onRoomCreated(it!!)
            }
        }

        newEntry.addOnFailureListener {
            callback.onCreateLevelError()
        }
    }

    override fun joinRoom(roomId: String) {

        if (Firebase.auth.currentUser == null) {
            callback.onUserNotSignedIn()
            return
        }

        isJoinRoom = true

        val documentReference = db.collection(MULTIPLAYER_COLLECTION_NAME).document(roomId)
        val uid = Firebase.auth.currentUser?.uid
        // The transaction reads and writes the room atomically, so two users cannot claim the same
        // slot. It returns true only when a slot was written.
        val task = db.runTransaction { transaction ->
            RLogger.v("Android:: runTransaction")
            val snapshot = transaction.get(documentReference)
            val entity = MultiplayerMapper.toMultiplayerRoomEntity(snapshot.data)!!

            if (snapshot.data.isNullOrEmpty() || entity.isFull || entity.isPlaying) {
                return@runTransaction false
            } else {

                // Picks the first empty slot from 2 to 4, but rejects a user who already holds any
                // slot checked before it. Example: player2Uid is another user and player3Uid is
                // null, so the result is 3. The value 10 means every slot is taken.
                val position = when {
                    entity.player1Uid == uid -> return@runTransaction false
                    entity.player2Uid == null -> 2
                    entity.player2Uid == uid -> return@runTransaction false
                    entity.player3Uid == null -> 3
                    entity.player3Uid == uid -> return@runTransaction false
                    entity.player4Uid == null -> 4
                    entity.player4Uid == uid -> return@runTransaction false
                    else -> 10
                }

                // Example: with maxPlayers 2 and slot 2 taken, position is 3, so the join is
                // rejected. The value 10 is above any limit.
                if (entity.maxPlayers < position) {
                    return@runTransaction false
                } else {
                    // Writes the uid, photo and name into the keys for the chosen slot.
                    transaction.update(documentReference, mapOf(
                            MultiplayerMapper.getCurrentPlayerUid(position) to Firebase.auth.currentUser?.uid,
                            MultiplayerMapper.getCurrentPlayerPhotoUrl(position) to Firebase.auth.currentUser?.photoUrl?.toString(),
                            MultiplayerMapper.getCurrentPlayerUsername(position) to Firebase.auth.currentUser?.displayName
                    ))
                    return@runTransaction true
                }
            }
        }

        task.addOnSuccessListener {
            if (it) {
                // As for a created room, a join that ends after onDestroy is dropped.
                if (!isDestroyed) onRoomCreated(documentReference)
            } else {
                // A false result also covers a user who already holds a slot, yet it is reported
                // as a full room.
                callback.onErrorRoomFull()
            }
        }

        task.addOnFailureListener {
            callback.onErrorRoomFull()
            // After a failed transaction, the listener and the timer are also shut down.
            onDestroy()
            RLogger.printException(it, "Android:: error")
        }

        task.addOnCanceledListener {
            callback.onErrorRoomFull()
        }
    }

    /**
     * This is the common end of both create and join.
     */
    private fun onRoomCreated(room: DocumentReference?) {

        roomRef = room

        if (isJoinRoom) {
            callback.onJoinedRoomWaitingGame(room?.id)
        } else {
            callback.onWaitJoiningOtherPlayers(room?.id)
        }

        startUpdatingTimestampTimer()

        // Removing the old registration first keeps only one room listener active.
        roomChangesRegistration?.remove()
        roomChangesRegistration = roomRef?.addSnapshotListener(roomChangesListener)

        removeAllRoomsCreatedByMe()
    }

    /**
     * The timer reschedules itself. Each job waits 15 seconds, refreshes the server timestamp
     * while the room is not full, and then launches the next job. It stops only when cancelled,
     * either by onDestroy or when a game starts.
     */
    private fun startUpdatingTimestampTimer() {
        updatingTimestampJob?.cancel()
        updatingTimestampJob = CoroutineScope(Dispatchers.IO).launch {
            delay(UPDATING_TIMESTAMP_TIMER_MS)
            // Before the first snapshot lastRoomEntity is null, so the timestamp is still
            // refreshed.
            if (lastRoomEntity == null || !lastRoomEntity!!.isFull) {
                roomRef?.update(mapOf("timestamp" to FieldValue.serverTimestamp()))
            }
            startUpdatingTimestampTimer()
        }
    }

    /**
     * Errors and missing documents are ignored, so a deleted room gives no callback. Mapping
     * exceptions are logged and do not escape.
     */
    private val roomChangesListener = EventListener<DocumentSnapshot> { documentSnapshot, e ->
        RLogger.v("roomChanged $documentSnapshot, $e")
        if (e == null && documentSnapshot != null) {
            try {
                if (documentSnapshot.exists()) {
                    val entity = MultiplayerMapper.toMultiplayerRoomEntity(documentSnapshot.data)!!
                    onRoomUpdated(entity)
                }
            } catch (e: Throwable) {
                RLogger.printException(e, "roomChanged exception, $e")
            }
        }
    }

    /**
     * Synchronized so that two snapshots cannot interleave their changes to the flags.
     */
    @Synchronized
    private fun onRoomUpdated(serverRoom: MultiplayerRoomEntity) {

        lastRoomEntity = serverRoom

        // The position is looked up again on each update until it is found.
        updateUserPosition(serverRoom)

        // Only the change from not playing to playing starts a level. A null level id falls back
        // to relax_5x5_1 and null seconds fall back to 60.
        if (serverRoom.isPlaying == true) {
            if (!isPlaying) {
                isPlaying = true
                isGameOver = false

                someoneRequestedRematch = false

                // The timestamp refresh pauses for the game and is not restarted by any method
                // here afterwards.
                updatingTimestampJob?.cancel()

                callback.onStartLevel(serverRoom.levelId
                        ?: "relax_5x5_1",
                        serverRoom.secondsToPlay ?: 60,
                        MultiplayerMapper.getPlayersFromRoom(serverRoom),
                        serverRoom.maxPlayers,
                        serverRoom.isPrivate)
            }
        } else if (isPlaying) {
            isPlaying = false
            isGameOver = true
            callback.onGameOver(MultiplayerMapper.getPlayersFromRoom(serverRoom))
        } else {
            // check if someone requested Rematch
            if (serverRoom.isGameOver == true) {
                val currentUserUid = Firebase.auth.uid

                when {
                    serverRoom.player1RequestRematch == true && serverRoom.player1Uid != currentUserUid
                            && !someoneRequestedRematch -> {
                        someoneRequestedRematch = true
                        callback.onRequestedRematch(serverRoom.player1Username)
                    }
                    serverRoom.player2RequestRematch == true && serverRoom.player2Uid != currentUserUid
                            && !someoneRequestedRematch -> {
                        someoneRequestedRematch = true
                        callback.onRequestedRematch(serverRoom.player2Username)
                    }
                    serverRoom.player3RequestRematch == true && serverRoom.player3Uid != currentUserUid
                            && !someoneRequestedRematch -> {
                        someoneRequestedRematch = true
                        callback.onRequestedRematch(serverRoom.player3Username)
                    }
                    serverRoom.player4RequestRematch == true && serverRoom.player4Uid != currentUserUid
                            && !someoneRequestedRematch -> {
                        someoneRequestedRematch = true
                        callback.onRequestedRematch(serverRoom.player4Username)
                    }
                }
            } else {
                // In the lobby, every snapshot refreshes the player list.
                callback.onUpdatePlayers(MultiplayerMapper.getPlayersFromRoom(serverRoom), serverRoom.maxPlayers)
            }
        }
    }

    /**
     * A slot is searched only while the position is unknown, and the first matching slot wins.
     */
    private fun updateUserPosition(roomEntity: MultiplayerRoomEntity) {
        if (currentPlayerPosition == -1) {
            val uid = Firebase.auth.currentUser?.uid

            when {
                roomEntity.player1Uid == uid -> currentPlayerPosition = 1
                roomEntity.player2Uid == uid -> currentPlayerPosition = 2
                roomEntity.player3Uid == uid -> currentPlayerPosition = 3
                roomEntity.player4Uid == uid -> currentPlayerPosition = 4
            }
        }
    }

    /**
     * Relies on createRoom having already checked that a user is signed in.
     */
    private fun generateCreateRoom(maxPlayers: Int, isPrivate: Boolean): MultiplayerRoomEntity {
        return MultiplayerRoomEntity(
                player1Uid = FirebaseAuth.getInstance().currentUser!!.uid,
                player1Username = FirebaseAuth.getInstance().currentUser!!.displayName,
                player1PhotoUrl = FirebaseAuth.getInstance().currentUser?.photoUrl?.toString() ?: "",
                maxPlayers = maxPlayers,
                isPrivate = isPrivate)
    }

    override fun onGameCompleted(milliseconds: Long) {
        roomRef?.update(mapOf(
                MultiplayerMapper.getCurrentPlayerCompletedTime(currentPlayerPosition) to milliseconds))
    }

    /**
     * The value -1 marks a timeout, the same marker that forceOtherPlayersToLose writes.
     */
    override fun onTimeIsUp() {
        roomRef?.update(mapOf(
                MultiplayerMapper.getCurrentPlayerCompletedTime(currentPlayerPosition) to -1))
    }

    /**
     * Writes only when neither player1 nor player2 asked for a rematch in the last snapshot. Then
     * it clears the flags for the slots allowed by maxPlayers. Example: maxPlayers 3 clears
     * player1 to player3. A null entity counts as 2 players.
     */
    override fun forceOtherPlayersToNotRematch() {

        val map = mutableListOf<Pair<String, Boolean>>()

        if (lastRoomEntity?.player1RequestRematch != true && lastRoomEntity?.player2RequestRematch != true) {
            map.add("player1RequestRematch" to false)
            map.add("player2RequestRematch" to false)

            if ((lastRoomEntity?.maxPlayers ?: 2) >= 3) {
                map.add("player3RequestRematch" to false)
            }
            if (lastRoomEntity?.maxPlayers == 4) {
                map.add("player4RequestRematch" to false)
            }

            roomRef?.update(map.toMap())
        }
    }

    /**
     * Marks with -1 every slot that has no completion time yet. Slots 1 and 2 are always checked,
     * while slots 3 and 4 are checked only when occupied.
     */
    override fun forceOtherPlayersToLose() {

        val map = mutableListOf<Pair<String, Long>>()

        if (lastRoomEntity?.player1CompletedTime == null) map.add("player1CompletedTime" to -1L)
        if (lastRoomEntity?.player2CompletedTime == null) map.add("player2CompletedTime" to -1L)

        if (lastRoomEntity?.player3CompletedTime == null && lastRoomEntity?.player3Uid != null) {
            map.add("player3CompletedTime" to -1L)
        }

        if (lastRoomEntity?.player4CompletedTime == null && lastRoomEntity?.player4Uid != null) {
            map.add("player4CompletedTime" to -1L)
        }

        roomRef?.update(map.toMap())
    }

    override fun onRematch() {
        roomRef?.update(mapOf(
                MultiplayerMapper.getCurrentPlayerRequestRematch(currentPlayerPosition) to true))
    }

    /**
     * This is a one-shot query, because the listener removes itself on its first result. The
     * registration is a var so that the lambda can reach it.
     */
    private fun removeAllRoomsCreatedByMe() {
        var registration: ListenerRegistration? = null
        registration = db.collection(MULTIPLAYER_COLLECTION_NAME)
                .whereEqualTo("isFull", false)
                .whereEqualTo("player1Uid", Firebase.auth.currentUser?.uid)
                .addSnapshotListener { value, _ ->
                    registration?.remove()
                    value?.forEach {
                        // The current room is kept and every other room this user created that is
                        // not full is deleted.
                        if (it.id != roomRef?.id) {
                            db.collection(MULTIPLAYER_COLLECTION_NAME).document(it.id).delete()
                        }
                    }
                }
    }

    /**
     * roomRef is kept here, so the update methods still write to the room after this call.
     */
    override fun onDestroy() {
        isDestroyed = true
        roomChangesRegistration?.remove()
        updatingTimestampJob?.cancel()
    }

}
