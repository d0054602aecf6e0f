/*
 * Holds data for the level screens. It forwards level queries and inserts to the DatabaseRepo
 * injected through Koin. It keeps the last random level in a private MutableLiveData, exposed
 * read-only through getRandomNextLevel.
 */
package net.selvovex.relax.connecter.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.selvovex.relax.connecter.data.repository.DatabaseRepo
import net.selvovex.relax.connecter.data.room.entities.LevelProgressEntity
import net.selvovex.relax.connecter.view.utils.RLogger
import net.selvovex.relax.connecter.viewmodel.base.BaseViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class LevelViewModel : BaseViewModel(), KoinComponent {

    /**
     * Koin's inject delegate resolves this on first use.
     */
    private val databaseRepo: DatabaseRepo by inject()
    private val randomLevel = MutableLiveData<LevelProgressEntity>()
    val currentLevelNumber = MutableLiveData<Pair<Int, Int>>()



    init {
        RLogger.v("Android:::", "LevelViewModel instance")
    }




    fun addLevel(levelProgressEntity: LevelProgressEntity) {
        databaseRepo.addLevelAsync(levelProgressEntity)
    }

    fun getLevels(): LiveData<List<LevelProgressEntity>> = databaseRepo.getAllLevels()

    fun getRandomNextLevel(): LiveData<LevelProgressEntity> = randomLevel

    fun getCompletedLevelsCount(columns: Int): LiveData<Int> = databaseRepo.getCountLevelsCompleted(columns)

    fun updateLevelAndColumns(columns: Int, levelNumber: Int) {
    }

    fun fetchNextRandomLevel(columns: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            // Runs the repository call on an IO thread and posts the result. It passes the id of
            // the level currently held, with a fallback when none has been loaded yet.
            randomLevel.postValue(databaseRepo.getRandomLevel(columns, randomLevel.value?.id ?: ""))
        }
    }

    fun getHighScore(levelId: String): LiveData<Float> = databaseRepo.getHighScore(levelId)
}
