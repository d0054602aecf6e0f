/*
 * Lists public, non-full multiplayer rooms from Firestore and reports each change to a callback.
 * Starting writes a TimestampEntity to the user's own document, then reads that document back once
 * to get a reference time. Rooms stamped within ACTIVE_ROOM_MS before that time are queried. A
 * snapshot listener keeps roomsList in step with the query, while a coroutine prunes stale entries
 * every 5000 ms. Both work on roomsList under a lock on this object. onPause and onDestroy stop
 * both, and onResume starts again from an empty list.
 */
package net.selvovex.relax.connecter.data.repository.multiplayer

import com.google.firebase.Firebase
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.auth
import com.google.firebase.firestore.DocumentChange
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.firestore.firestore

import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.selvovex.relax.connecter.view.utils.RLogger

class MultiplayerListRoomsDataSource(private val callback: MultiplayerListRoomDataSourceCallback) : MultiplayerListRoomRepo {

    /**
     * Set by onPause and onDestroy and cleared on start. It is checked only when the timestamp
     * write completes.
     */
    private var isDestroyed: Boolean = false

    companion object {
        private const val MULTIPLAYER_COLLECTION_NAME = "multiplayer_rooms"
        /**
         * Age limit in ms. It sets both the query's lower bound and the local expiry age used when
         * pruning.
         */
        private const val ACTIVE_ROOM_MS = 50000
    }

    /**
     * Local clock minus the read-back timestamp, in ms. It is only written here.
     */
    private var timestampDifference: Long? = 0L
    private var roomChangesRegistration: ListenerRegistration? = null
    private var timestampRegistration: ListenerRegistration? = null
    val db = Firebase.firestore
    /**
     * Shared between the Firestore listener and the IO coroutine. The same instance, not a copy,
     * is handed to the callback.
     */
    private val roomsList = ArrayList<MultiplayerRoomEntity>()
    /**
     * Read once at construction. Rooms whose player1Uid equals it are never added.
     */
    private val userUid: String? = Firebase.auth.uid
    private var scheduleRefreshingRoomsJob: Job? = null

    /**
     * Uses uid!!, so it throws if no user is signed in. A failed write reports onError and starts
     * nothing.
     */
    private fun addTimestampToFirestore() {
        db.collection(MULTIPLAYER_COLLECTION_NAME)
                .document(FirebaseAuth.getInstance().uid!!)
                .set(TimestampEntity())
                .addOnSuccessListener {
                    // A write that ends after onPause or onDestroy starts no listeners; onResume
                    // writes again.
                    if (!isDestroyed) fetchTimestampFromFirebase()
                }.addOnFailureListener {
                    callback.onError()
                }

    }

    /**
     * The listener runs until a snapshot carries a timestamp field, then removes itself. For a
     * stored timestamp T, the query lists rooms stamped after T − 50000 ms. An error or a snapshot
     * without the field reports onError.
     */
    private fun fetchTimestampFromFirebase() {
        timestampRegistration = db.collection(MULTIPLAYER_COLLECTION_NAME)
                .document(FirebaseAuth.getInstance().uid!!)
                .addSnapshotListener({ snapshot, e ->
                    RLogger.v("Android::: addSnapshotListener: ")
                    if (e != null) {
                        callback.onError()
                    } else if (snapshot != null && snapshot.get("timestamp") != null) {
                        timestampRegistration?.remove()
                        val date = (snapshot.get("timestamp") as Timestamp).toDate()
                        timestampDifference = System.currentTimeMillis() - date.time
                        val activeSince = Date(date.time - ACTIVE_ROOM_MS)
                        val query = db.collection(MULTIPLAYER_COLLECTION_NAME)
                                .whereGreaterThan("timestamp", activeSince)
                                .whereEqualTo("isFull", false)
                                .whereEqualTo("isPrivate", false)
                                .orderBy("timestamp", Query.Direction.DESCENDING)
                        roomChangesRegistration = query.addSnapshotListener(roomChangesListener)
                        scheduleRefreshingRooms()
                    } else {
                        callback.onError()
                    }
                })
    }

    /**
     * Snapshots with an error or no data are ignored. Exceptions are logged, not rethrown.
     */
    private val roomChangesListener = EventListener<QuerySnapshot> { snapshot, e ->
        RLogger.v("roomChanged ${snapshot}, $e")
        if (e == null && snapshot != null) {
            try {
                synchronized(this@MultiplayerListRoomsDataSource) {
                    if (snapshot.isEmpty) {
                        // No listed room is left, so the removals need not be gone through.
                        roomsList.clear()
                        callback.onNoRoomsAvailable()
                    } else {
                        snapshot.documentChanges.forEachIndexed { index, change ->
                            val roomDto = MultiplayerMapper.toMultiplayerRoomEntity(change.document.data)
                            roomDto!!.id = change.document.id
                            // Rooms of one snapshot get staggered local timestamps
                            roomDto.timestamp = Date(System.currentTimeMillis() + index * 1700)
                            if (change.type == DocumentChange.Type.ADDED) {
                                if (roomDto.player1Uid != userUid) {
                                    roomsList.add(roomDto)
                                }
                            } else if (change.type == DocumentChange.Type.MODIFIED) {
                                // Only rooms already in the list are updated. A modified room that
                                // was never added, such as the user's own room, stays absent.
                                for (item in roomsList) {
                                    if (item.id == change.document.id) {
                                        MultiplayerMapper.copyRoomValues(item, roomDto)
                                    }
                                }
                            } else if (change.type == DocumentChange.Type.REMOVED) {
                                // Finds the last entry with a matching id and removes only that
                                // one.
                                var roomIndex = -1
                                roomsList.forEachIndexed { index, item ->
                                    if (item.id == roomDto.id) {
                                        roomIndex = index
                                    }
                                }
                                if (roomIndex >= 0) {
                                    roomsList.removeAt(roomIndex)
                                }
                            }
                            // Called once per change, so a snapshot with three changes makes three
                            // calls.
                            callback.onRoomsUpdated(roomsList)
                        }
                    }
                }
            } catch (e: Throwable) {
                RLogger.printException(e, "roomChanged exception, $e")
            }
        }
    }

    /**
     * Each round cancels the previous job, waits 5000 ms, and then prunes. It re-arms itself at
     * the end, so only one loop is active. A room stamped at local time t leaves in the first
     * round at or after t + 50000 ms, up to about 55 s after t.
     */
    private fun scheduleRefreshingRooms() {
        scheduleRefreshingRoomsJob?.cancel()
        scheduleRefreshingRoomsJob = CoroutineScope(Dispatchers.IO).launch {
            delay(5000)
            synchronized(this@MultiplayerListRoomsDataSource) {
                val currentTimeMillis = System.currentTimeMillis()
                val isDeleted = roomsList.removeAll({ item ->
                    RLogger.v("distance: ${currentTimeMillis - (item.timestamp?.time ?: 0L)}")
                    (currentTimeMillis - (item.timestamp?.time ?: 0L)) >= ACTIVE_ROOM_MS
                })
                // The callback fires only when at least one room was removed.
                if (isDeleted) {
                    callback.onRoomsUpdated(roomsList)
                }
            }
            scheduleRefreshingRooms()
        }
    }

    override fun startListenForAvailableRooms() {
        isDestroyed = false
        roomsList.clear()
        // The list is cleared first, so on resume every room comes back as an ADDED change.
        addTimestampToFirestore()
    }

    override fun onDestroy() {
        // A write still pending finishes without starting listeners.
        isDestroyed = true
        timestampRegistration?.remove()
        roomChangesRegistration?.remove()
        scheduleRefreshingRoomsJob?.cancel()
    }

    override fun onPause() {
        // Same steps as onDestroy: the listeners and the pruning loop stop.
        isDestroyed = true
        timestampRegistration?.remove()
        roomChangesRegistration?.remove()
        scheduleRefreshingRoomsJob?.cancel()
    }

    override fun onResume() {
        startListenForAvailableRooms()
    }

}
