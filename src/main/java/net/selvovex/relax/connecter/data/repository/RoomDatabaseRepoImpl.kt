/*
 * Implements DatabaseRepo by delegating to the level progress DAO. The three update methods each
 * launch on a new IO scope. They try an update first and insert a fresh row when zero rows
 * matched. updateLevelCompleted then recounts completed levels into the shared levelsSuccessCount
 * before running its callback, and getCacheCountCompletedAllLevels returns that cached count
 * without a query.
 */
package net.selvovex.relax.connecter.data.repository

import android.app.Application

import androidx.lifecycle.LiveData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import net.selvovex.relax.connecter.data.room.AppDatabase
import net.selvovex.relax.connecter.data.room.entities.LevelProgressEntity
import net.selvovex.relax.connecter.view.utils.Levels

/**
 * DatabaseRepo on the Room levels table. The update calls run on the IO dispatcher and insert the
 * row when it is missing; the other plain-value reads block and belong off the main thread.
 */
class RoomDatabaseRepoImpl(context: Application) : DatabaseRepo {

    companion object {
        /**
         * Completed relax levels as last counted by getCountCompletedAllLevels.
         */
        @Volatile
        var levelsSuccessCount = 0
    }

    /**
     * Each read below calls this DAO directly on the caller's thread.
     */
    private val dao = AppDatabase.getDatabase(context).levelProgressDao()

    override fun updateLevelCompleted(levelId: String, columns: Int, levelNumber: Int, onCompletionListener: Runnable) {
        // Each call creates its own scope, so nothing cancels the work and callers cannot await
        // it; the callback is the only signal that it finished.
        CoroutineScope(Dispatchers.IO).launch {
            // updateCompleted returns the number of changed rows. A result of 0 means no row
            // exists for levelId, so one is inserted already completed and unlocked.
            if (dao.updateCompleted(true, levelId) == 0) {
                dao.insert(LevelProgressEntity(levelId, columns = columns, levelNumber = levelNumber, isCompleted = true, isUnlocked = true))
            }
            // Refreshes levelsSuccessCount first, so the listener can read the new count through
            // getCacheCountCompletedAllLevels.
            getCountCompletedAllLevels()
            // The listener runs on the IO thread, not the main thread.
            onCompletionListener.run()
        }
    }

    override fun updateLevelUnlocked(levelId: String, columns: Int, levelNumber: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            // With no row yet, the new one is unlocked but not marked completed.
            if (dao.updateUnlocked(true, levelId) == 0) {
                dao.insert(LevelProgressEntity(levelId, columns = columns, levelNumber = levelNumber, isUnlocked = true))
            }
        }
    }

    override suspend fun addLevel(levelProgressEntity: LevelProgressEntity) = dao.insert(levelProgressEntity)

    override fun addLevelAsync(levelProgressEntity: LevelProgressEntity) {
        CoroutineScope(Dispatchers.IO).launch { dao.insert(levelProgressEntity) }
    }

    override fun getLevel(id: String): LevelProgressEntity? = dao.getLevel(id)

    override fun getLevelLiveData(id: String): LiveData<LevelProgressEntity>? = dao.getLevelLiveData(id)

    override fun getAllLevels(): LiveData<List<LevelProgressEntity>> = dao.getAllLevels()

    override fun getRawAllLevels(): List<LevelProgressEntity> = dao.getRawAllLevels()

    /**
     * Counts and caches in one call, so any caller of this method also refreshes the cached value.
     */
    override fun getCountCompletedAllLevels(): Int = dao.getCountCompletedAllLevels().also { levelsSuccessCount = it }

    override fun getCacheCountCompletedAllLevels(): Int = levelsSuccessCount

    /**
     * True once completed levels for this grid size reach the count from Levels; for example, 30
     * completed of 30 gives true, and so would 31.
     */
    override fun isCategoryFullCompleted(columns: Int): Boolean =
        dao.getIntCountCompletedLevels(columns) >= Levels.getLevelsCountForColumns(columns)

    override fun getRandomLevel(columns: Int, filterId: String): LevelProgressEntity = dao.getRandomLevel(columns, filterId)

    override fun getLastCompletedLevel(columns: Int): LiveData<Int> = dao.getLastLevelCompleted(columns)

    override fun getCountLevelsCompleted(columns: Int): LiveData<Int> = dao.getCountCompletedLevels(columns)

    override fun updateHighscore(levelId: String, columns: Int, highscore: Float) {
        CoroutineScope(Dispatchers.IO).launch {
            if (dao.updateHighScore(highscore, levelId) == 0) {
                // Only id, highscore and columns are given here; the other fields take the
                // entity's defaults.
                dao.insert(LevelProgressEntity(levelId, highscore, columns = columns))
            }
        }
    }

    override fun getHighScore(levelId: String): LiveData<Float> = dao.getHighScore(levelId)

    override fun getFloatHighScore(levelId: String): Float? = dao.getFloatHighScore(levelId)
}
