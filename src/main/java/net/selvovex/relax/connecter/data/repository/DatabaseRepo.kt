/*
 * Declares level progress storage: completion, unlock and high-score updates keyed by level id and
 * column count, inserts, lookups returned directly or as LiveData, and per-column completion
 * aggregates.
 */
package net.selvovex.relax.connecter.data.repository

import androidx.lifecycle.LiveData

import net.selvovex.relax.connecter.data.room.entities.LevelProgressEntity

interface DatabaseRepo {

    fun updateLevelCompleted(
        levelId: String,
        columns: Int,
        levelNumber: Int,
        onCompletionListener: Runnable
    )

    fun updateLevelUnlocked(levelId: String, columns: Int, levelNumber: Int)

    /**
     * Suspending, so it must be called from a coroutine; addLevelAsync is the non-suspending
     * counterpart.
     */
    suspend fun addLevel(levelProgressEntity: LevelProgressEntity)

    fun addLevelAsync(levelProgressEntity: LevelProgressEntity)

    /**
     * The result is nullable, so callers must handle a missing level.
     */
    fun getLevel(id: String): LevelProgressEntity?

    fun getLevelLiveData(id: String): LiveData<LevelProgressEntity>?

    fun getAllLevels(): LiveData<List<LevelProgressEntity>>

    fun getRawAllLevels(): List<LevelProgressEntity>

    fun getCountCompletedAllLevels(): Int

    fun getCacheCountCompletedAllLevels(): Int

    fun isCategoryFullCompleted(columns: Int): Boolean

    fun getRandomLevel(columns: Int, filterId: String): LevelProgressEntity

    fun getLastCompletedLevel(columns: Int): LiveData<Int>

    fun getCountLevelsCompleted(columns: Int): LiveData<Int>

    fun updateHighscore(levelId: String, columns: Int, highscore: Float)

    fun getHighScore(levelId: String): LiveData<Float>

    fun getFloatHighScore(levelId: String): Float?
}
