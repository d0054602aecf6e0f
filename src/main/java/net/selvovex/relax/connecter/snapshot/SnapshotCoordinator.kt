/*
 * Routes every snapshot call through call, which turns a thrown exception, including one from a !!
 * on a null client or snapshot, into a failed Task. open reserves the name in openNames under its
 * lock before calling the client, and releases it on failure or conflict. close releases the name
 * once commit or discard completes, whether it succeeds or not. release removes the entry and
 * completes its source, which wakes waitForClosed callers.
 */
package net.selvovex.relax.connecter.snapshot

import android.content.Intent

import com.google.android.gms.games.SnapshotsClient
import com.google.android.gms.games.snapshot.Snapshot
import com.google.android.gms.games.snapshot.SnapshotMetadata
import com.google.android.gms.games.snapshot.SnapshotMetadataChange
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks

import net.selvovex.relax.connecter.data.repository.SingletonNoParamsHolder

/**
 * Keeps at most one snapshot open per unique name. Opening a name that is already open fails;
 * waitForClosed completes once that name is closed again by commitAndClose or discardAndClose,
 * or by an open that fails or ends in a conflict. A null client or snapshot gives a failed task.
 */
class SnapshotCoordinator private constructor() {

    companion object : SingletonNoParamsHolder<SnapshotCoordinator>(::SnapshotCoordinator)

    /**
     * One entry per open name, completed when that name closes.
     */
    private val openNames = HashMap<String, TaskCompletionSource<Void>>()

    /**
     * Takes no snapshot name, so it does not touch openNames.
     */
    fun getSelectSnapshotIntent(
        client: SnapshotsClient?, title: String, allowAddButton: Boolean, allowDelete: Boolean, maxSnapshots: Int
    ): Task<Intent> = call { client!!.getSelectSnapshotIntent(title, allowAddButton, allowDelete, maxSnapshots) }

    /**
     * A name that is not open gives a task that has already succeeded.
     */
    fun waitForClosed(uniqueName: String): Task<Void> =
        synchronized(openNames) { openNames[uniqueName]?.task } ?: Tasks.forResult<Void>(null)

    /**
     * Null metadata has no unique name, so the call fails before the client is touched.
     */
    fun open(client: SnapshotsClient?, metadata: SnapshotMetadata?): Task<SnapshotsClient.DataOrConflict<Snapshot>> =
        open(metadata?.uniqueName) { client!!.open(metadata!!) }

    fun open(client: SnapshotsClient?, uniqueName: String, createIfNotFound: Boolean): Task<SnapshotsClient.DataOrConflict<Snapshot>> =
        open(uniqueName) { client!!.open(uniqueName, createIfNotFound) }

    fun commitAndClose(client: SnapshotsClient?, snapshot: Snapshot, change: SnapshotMetadataChange): Task<SnapshotMetadata> =
        close(snapshot) { client!!.commitAndClose(snapshot, change) }

    /**
     * Completes with the discarded snapshot's metadata.
     */
    fun discardAndClose(client: SnapshotsClient?, snapshot: Snapshot?): Task<SnapshotMetadata> =
        close(snapshot) {
            // The metadata is read before the discard and returned once the discard succeeds.
            val metadata = snapshot!!.metadata
            client!!.discardAndClose(snapshot).onSuccessTask { Tasks.forResult(metadata) }
        }

    private fun open(
        uniqueName: String?, open: () -> Task<SnapshotsClient.DataOrConflict<Snapshot>>
    ): Task<SnapshotsClient.DataOrConflict<Snapshot>> {
        // A null name fails at once without reserving anything.
        val name = uniqueName ?: return Tasks.forException(IllegalArgumentException("Snapshot without unique name"))
        synchronized(openNames) {
            // Checking and reserving under one lock keeps two opens of the same name from both
            // passing.
            if (openNames.containsKey(name)) {
                return Tasks.forException(IllegalStateException("Snapshot $name is already open"))
            }
            openNames[name] = TaskCompletionSource()
        }
        return call(open).addOnCompleteListener {
            // After a success without conflict, the name stays reserved. For example, once open A
            // succeeds, a second open A fails until commitAndClose(A) completes. A synchronous
            // throw still releases the name, because the failed task is already complete and its
            // listener runs.
            if (!it.isSuccessful || it.result.isConflict) release(name)
        }
    }

    private fun <T> close(snapshot: Snapshot?, close: () -> Task<T>): Task<T> {
        val name = snapshot?.metadata?.uniqueName
        // A snapshot without a unique name releases nothing.
        return call(close).addOnCompleteListener { if (name != null) release(name) }
    }

    private fun <T> call(block: () -> Task<T>): Task<T> =
        try {
            block()
        } catch (e: Exception) {
            Tasks.forException(e)
        }

    private fun release(name: String) {
        // setResult runs after the lock is released, so waiters continue without holding
        // openNames.
        synchronized(openNames) { openNames.remove(name) }?.setResult(null)
    }
}
