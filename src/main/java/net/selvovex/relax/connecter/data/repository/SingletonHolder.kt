/*
 * Lazily builds a single T from the argument of the first getInstance call, using double-checked
 * locking on a volatile field so that concurrent first calls run the creator only once.
 */
package net.selvovex.relax.connecter.data.repository

open class SingletonHolder<out T, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                // Arguments passed after creation are ignored, because the fast path returns the
                // stored instance.
                val created = creator!!(arg)
                instance = created
                // Clearing the creator releases the lambda and whatever it captures.
                creator = null
                created
            }
        }
    }
}
