/*
 * Hint count access: a LiveData view, a read with a fallback default, overwrite and increment.
 */
package net.selvovex.relax.connecter.data.repository

import androidx.lifecycle.LiveData

interface ProfileRepo {

    fun getHintsLiveData(): LiveData<Int>
    fun getHints(defaultHints: Int = ProfileManager.hintsForDefaultStart): Int
    fun setHints(hints: Int)
    fun addHints(hints: Int)

}
