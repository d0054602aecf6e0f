/*
 * Lazily builds a single T on the first getInstance call, using double-checked locking on a
 * volatile field so that concurrent first calls run the creator only once.
 */
package net.selvovex.relax.connecter.data.repository

open class SingletonNoParamsHolder<out T>(creator: () -> T) {
    private var creator: (() -> T)? = creator
    @Volatile
    private var instance: T? = null

    fun getInstance(): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                // The creator is still set here, since it is cleared only after the instance is
                // stored under this same lock.
                val created = creator!!()
                instance = created
                // Dropping the creator lets its captured references be collected.
                creator = null
                created
            }
        }
    }
}
