package net.selvovex.relax.connecter.data.repository

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.LiveData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.launch

class ProfileRepoImpl(context: Context) : ProfileRepo {

    companion object {
        const val HINTS = "hints"

        // Hint writes run one at a time, in the order they were issued, so none is lost.
        @OptIn(ExperimentalCoroutinesApi::class)
        private val hintWrites = Dispatchers.IO.limitedParallelism(1)
    }

    /**
     * Hints are kept in the app-private "profile" preferences file.
     */
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("profile", Context.MODE_PRIVATE)

    // One LiveData observing the key that setHints and addHints write: while a level observes
    // it, its value is the count the hint button reads.
    private val hints by lazy { intLiveData(sharedPreferences, HINTS, ProfileManager.hintsForDefaultStart) }

    override fun getHintsLiveData(): LiveData<Int> = hints

    override fun getHints(defaultHints: Int): Int {
        return sharedPreferences.getInt(HINTS, defaultHints)
    }

    override fun setHints(hints: Int) {
        // The write runs in a launched coroutine, so getHints called right after may still return
        // the previous value.
        CoroutineScope(hintWrites).launch {
            sharedPreferences.edit().putInt(HINTS, hints).apply()
        }
    }

    override fun addHints(hints: Int) {
        CoroutineScope(hintWrites).launch {
            // The current total is read inside the coroutine. With nothing stored, adding 5 gives
            // 2 + 5 = 7 using the default start.
            sharedPreferences.edit().putInt(HINTS, getHints() + hints).apply()
        }
    }

}
