// Stand-in for Cloud Firestore (com.google.firebase.firestore): one process-wide in-memory store with
// the writes, queries, snapshot listeners, tasks and transactions the multiplayer code calls. Snapshots
// and task results are delivered on the Android main thread. Writes to "multiplayer_rooms" also drive
// the room referee (RoomReferee.kt), the match logic the game's server ran.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.Firebase
import com.google.firebase.Timestamp
import java.lang.reflect.Modifier
import java.util.Date
import java.util.TreeMap
import kotlin.random.Random

val Firebase.firestore: FirebaseFirestore get() = FirebaseFirestore.getInstance()

class FirebaseFirestore private constructor() {

    fun collection(collectionPath: String) = CollectionReference(collectionPath)

    /** Runs the function under the store lock; its buffered updates are committed when it returns. */
    fun <TResult> runTransaction(updateFunction: Transaction.Function<TResult>): Task<TResult> = Store.task {
        synchronized(Store) {
            val transaction = Transaction()
            updateFunction.apply(transaction).also { Store.commit(transaction.writes) }
        }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance

        /** Test hook: empties the store and drops every listener. */
        @JvmStatic
        fun reset() = Store.reset()
    }
}

@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ServerTimestamp

class FieldValue private constructor() {
    companion object {
        private val SERVER_TIMESTAMP = FieldValue()

        @JvmStatic
        fun serverTimestamp() = SERVER_TIMESTAMP
    }
}

class FirebaseFirestoreException(message: String) : Exception(message)

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

interface ListenerRegistration {
    fun remove()
}

open class Query internal constructor(
        internal val path: String,
        private val filters: List<(Map<String, Any?>) -> Boolean> = emptyList(),
        private val order: Pair<String, Direction>? = null) {

    enum class Direction { ASCENDING, DESCENDING }

    /** The field must be present with an equal value. */
    fun whereEqualTo(field: String, value: Any?): Query {
        val v = normalise(value)
        return Query(path, filters + { it.containsKey(field) && it[field] == v }, order)
    }

    /** Only values of the same type compare. */
    @Suppress("UNCHECKED_CAST")
    fun whereGreaterThan(field: String, value: Any): Query {
        val v = normalise(value)!!
        return Query(path, filters + { val x = it[field]; x != null && x.javaClass == v.javaClass && (x as Comparable<Any>) > v }, order)
    }

    /** Documents without the field are left out. */
    fun orderBy(field: String, direction: Direction) = Query(path, filters + { it.containsKey(field) }, field to direction)

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>): ListenerRegistration = Store.watch(Watch({ results() }) { old, now ->
        val changes = ArrayList<DocumentChange>()
        old?.forEach { (id, fields) -> if (id !in now) changes += DocumentChange(DocumentChange.Type.REMOVED, QueryDocumentSnapshot(id, fields)) }
        now.forEach { (id, fields) ->
            val before = old?.get(id)
            if (before == null) changes += DocumentChange(DocumentChange.Type.ADDED, QueryDocumentSnapshot(id, fields))
            else if (before != fields) changes += DocumentChange(DocumentChange.Type.MODIFIED, QueryDocumentSnapshot(id, fields))
        }
        listener.onEvent(QuerySnapshot(now.map { QueryDocumentSnapshot(it.key, it.value) }, changes), null)
    })

    @Suppress("UNCHECKED_CAST")
    internal fun results(): LinkedHashMap<String, Map<String, Any?>> {
        var docs = Store.all(path).entries.filter { doc -> filters.all { it(doc.value) } }
        order?.let { (field, direction) ->
            val byField = Comparator<Map.Entry<String, Map<String, Any?>>> { a, b ->
                compareValues(a.value[field] as Comparable<Any>?, b.value[field] as Comparable<Any>?)
            }
            docs = docs.sortedWith(if (direction == Direction.DESCENDING) byField.reversed() else byField)
        }
        return docs.associateTo(LinkedHashMap()) { it.key to it.value }
    }
}

class CollectionReference internal constructor(collectionPath: String) : Query(collectionPath) {

    fun document(documentPath: String) = DocumentReference(path, documentPath)

    /** Stores the data under a new 20-character alphanumeric id. */
    fun add(data: Any): Task<DocumentReference> {
        val chars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        val ref = document((1..20).map { chars[Random.nextInt(chars.size)] }.joinToString(""))
        return Store.task { Store.commit(listOf(Write(path, ref.id, fieldsOf(data), false))); ref }
    }
}

class DocumentReference internal constructor(internal val path: String, val id: String) {

    fun set(data: Any): Task<Void> = Store.task { Store.commit(listOf(Write(path, id, fieldsOf(data), false))); null }

    /** Merges top-level keys; fails when the document does not exist. */
    fun update(data: Map<String, Any?>): Task<Void> = Store.task { Store.commit(listOf(Write(path, id, data, true))); null }

    fun delete(): Task<Void> = Store.task { Store.commit(listOf(Write(path, id, null, false))); null }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>): ListenerRegistration =
            Store.watch(Watch({ current() }) { _, now -> listener.onEvent(DocumentSnapshot(id, now[id]), null) })

    internal fun current() = LinkedHashMap<String, Map<String, Any?>>().apply { Store.read(path, id)?.let { put(id, it) } }
}

class Transaction internal constructor() {

    internal val writes = ArrayList<Write>()

    fun get(documentRef: DocumentReference) = DocumentSnapshot(documentRef.id, Store.read(documentRef.path, documentRef.id))

    fun update(documentRef: DocumentReference, data: Map<String, Any?>): Transaction {
        writes += Write(documentRef.path, documentRef.id, data, true)
        return this
    }

    fun interface Function<TResult> {
        fun apply(transaction: Transaction): TResult
    }
}

open class DocumentSnapshot internal constructor(val id: String, private val fields: Map<String, Any?>?) {

    fun exists() = fields != null

    /** A fresh copy on every read. */
    @Suppress("UNCHECKED_CAST")
    open val data: Map<String, Any>? get() = fields?.let { HashMap(it) as Map<String, Any> }

    fun get(field: String): Any? = fields?.get(field)
}

class QueryDocumentSnapshot internal constructor(id: String, fields: Map<String, Any?>) : DocumentSnapshot(id, fields) {
    override val data: Map<String, Any> get() = super.data!!
}

class QuerySnapshot internal constructor(
        private val documents: List<QueryDocumentSnapshot>,
        val documentChanges: List<DocumentChange>) : Iterable<QueryDocumentSnapshot> {

    val isEmpty: Boolean get() = documents.isEmpty()

    override fun iterator() = documents.iterator()
}

class DocumentChange internal constructor(val type: Type, val document: QueryDocumentSnapshot) {
    enum class Type { ADDED, MODIFIED, REMOVED }
}

/** One write: fields == null deletes; merge updates an existing document. */
internal class Write(val path: String, val id: String, val fields: Map<String, Any?>?, val merge: Boolean)

/** A POJO becomes a map of its fields; a null @ServerTimestamp field becomes the server time. */
internal fun fieldsOf(data: Any): Map<String, Any?> =
        if (data is Map<*, *>) data.entries.associate { it.key as String to it.value }
        else data.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }.associate { f ->
            f.isAccessible = true
            f.name to (f.get(data) ?: if (f.isAnnotationPresent(ServerTimestamp::class.java)) FieldValue.serverTimestamp() else null)
        }

/** Whole numbers are stored as Long, dates as Timestamp, serverTimestamp() as the commit time. */
internal fun normalise(value: Any?): Any? = when (value) {
    is Int, is Short, is Byte -> (value as Number).toLong()
    is Date -> Timestamp(value)
    is FieldValue -> Timestamp.now()
    else -> value
}

/** A snapshot listener: after each commit it posts a snapshot if its result changed. */
internal class Watch(
        private val source: () -> LinkedHashMap<String, Map<String, Any?>>,
        private val deliver: (Map<String, Map<String, Any?>>?, Map<String, Map<String, Any?>>) -> Unit) : ListenerRegistration {

    @Volatile
    var removed = false
    private var last: Map<String, Map<String, Any?>>? = null

    /** Called under the store lock. */
    fun check() {
        val now = source()
        val old = last
        if (old == now) return
        last = now
        Store.post(0) { if (!removed) deliver(old, now) }
    }

    override fun remove() {
        removed = true
        Store.unwatch(this)
    }
}

internal object Store {

    private val collections = HashMap<String, TreeMap<String, Map<String, Any?>>>()
    private val watches = ArrayList<Watch>()

    fun post(delayMs: Long, block: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed(Runnable(block), delayMs)
    }

    /** Runs the block now; the task completes on the main thread with its result or exception. */
    @Suppress("UNCHECKED_CAST")
    fun <T> task(block: () -> T?): Task<T> {
        val source = TaskCompletionSource<T>()
        try {
            val result = block()
            post(0) { source.setResult(result as T) }
        } catch (e: Exception) {
            post(0) { source.setException(e) }
        }
        return source.task
    }

    @Synchronized
    fun read(path: String, id: String) = collections[path]?.get(id)

    @Synchronized
    fun all(path: String): Map<String, Map<String, Any?>> = TreeMap(collections[path] ?: emptyMap())

    /** Applies all writes or none, then lets listeners and the referee see the change. */
    @Synchronized
    fun commit(writes: List<Write>) {
        writes.firstOrNull { it.merge && read(it.path, it.id) == null }?.let {
            throw FirebaseFirestoreException("NOT_FOUND: no document ${it.path}/${it.id}")
        }
        for (w in writes) {
            val docs = collections.getOrPut(w.path) { TreeMap() }
            if (w.fields == null) {
                docs.remove(w.id)
            } else {
                docs[w.id] = LinkedHashMap(if (w.merge) docs[w.id]!! else emptyMap()).apply {
                    w.fields.forEach { (key, value) -> put(key, normalise(value)) }
                }
            }
        }
        watches.forEach { it.check() }
        writes.forEach { RoomReferee.onWrite(it.path, it.id) }
    }

    @Synchronized
    fun watch(watch: Watch): Watch {
        watches += watch
        watch.check()
        return watch
    }

    @Synchronized
    fun unwatch(watch: Watch) {
        watches -= watch
    }

    @Synchronized
    fun reset() {
        watches.forEach { it.removed = true }
        watches.clear()
        collections.clear()
    }
}
