package net.selvovex.relax.connecter.data.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import net.selvovex.relax.connecter.data.room.entities.LevelProgressEntity

/**
 * Only the suspend inserts run off the caller's thread; the other non-LiveData queries block, and
 * Room rejects them on the main thread.
 */
@Dao
interface LevelProgressDao {
    /**
     * Insert a level in the database. If the level already exists, replace it.
     *
     * @param level the Level to be inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(level: LevelProgressEntity)

    /**
     * REPLACE deletes any conflicting row and inserts the new one, so no old column value
     * survives.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(levels: List<LevelProgressEntity>)

    /**
     * Update the completed state of a level.
     *
     * @param isCompleted      true if the progress is completed or not.
     * @param id      the level id.
     */
    @Query("UPDATE " + ROOM_TABLE_LEVELS + " SET " + COLUMN_HAS_BEEN_COMPLETED + " = :isCompleted, " +
            COLUMN_IS_UPLOADED + " = :isUploaded, " + COLUMN_IS_UNLOCKED + " = :isUnlocked" +
            " WHERE " + COLUMN_ID + " = :id")
    /**
     * By default this also unlocks the level and resets isUploaded to false. Returns the number of
     * rows changed, 0 when the id is absent.
     */
    fun updateCompleted(isCompleted: Boolean, id: String,
                        isUploaded: Boolean = false, isUnlocked: Boolean = true): Int

    @Query("UPDATE " + ROOM_TABLE_LEVELS + " SET " + COLUMN_IS_UNLOCKED + " = :isUnlocked, " +
            COLUMN_IS_UPLOADED + " = :isUploaded" +
            " WHERE " + COLUMN_ID + " = :id")
    fun updateUnlocked(isUnlocked: Boolean, id: String,
                       isUploaded: Boolean = false ): Int

    /**
     * Update an existing Level with a new score.
     *
     * @param highScore the highScore that the user has accomplished.
     */
    @Query("UPDATE " + ROOM_TABLE_LEVELS + " SET " + COLUMN_HIGH_SCORE + " = :highScore, " +
            COLUMN_IS_UPLOADED + " = :isUploaded" +
            " WHERE " + COLUMN_ID + " = :id")
    /**
     * A score change resets isUploaded to false unless told otherwise.
     */
    fun updateHighScore(highScore: Float, id: String, isUploaded : Boolean = false): Int

    /**
     * Get all levels from database.
     */
    @Query("SELECT * FROM " + ROOM_TABLE_LEVELS + " ORDER BY " + COLUMN_ID + " DESC")
    fun getRawAllLevels(): List<LevelProgressEntity>

    /**
     * Get all levels from database. It returns an observable level list.
     */
    @Query("SELECT * FROM " + ROOM_TABLE_LEVELS + " ORDER BY " + COLUMN_ID + " DESC")
    fun getAllLevels(): LiveData<List<LevelProgressEntity>>

    /**
     * Get the High Score for a specific Level.
     *
     * @param id the level id.
     */
    @Query("SELECT " + COLUMN_HIGH_SCORE + " FROM " + ROOM_TABLE_LEVELS + " WHERE " + COLUMN_ID + " = :id")
    fun getFloatHighScore(id: String): Float?

    /**
     * Get observable High Score for a specific Level.
     *
     * @param id the level id.
     */
    @Query("SELECT " + COLUMN_HIGH_SCORE + " FROM " + ROOM_TABLE_LEVELS + " WHERE " + COLUMN_ID + " = :id")
    fun getHighScore(id: String): LiveData<Float>

    @Query("SELECT * FROM " + ROOM_TABLE_LEVELS + " WHERE " + COLUMN_ID + " = :id")
    fun getLevelLiveData(id: String): LiveData<LevelProgressEntity>

    @Query("SELECT * FROM " + ROOM_TABLE_LEVELS + " WHERE " + COLUMN_ID + " = :id")
    fun getLevel(id: String): LevelProgressEntity

    /**
     * Picks one random level with the given column count, skipping filterId and workshop levels.
     */
    @Query("SELECT * FROM " + ROOM_TABLE_LEVELS + " WHERE " + COLUMN_COLUMNS + " == :columns" + " AND " + COLUMN_ID + " != :filterId" + " AND " + COLUMN_COLUMNS + " != " +  Constants.LEVEL_WORKSHOP + " ORDER BY RANDOM() LIMIT 1")
    fun getRandomLevel(columns : Int, filterId : String = ""): LevelProgressEntity

    /**
     * The id filter uses LIKE, so "relax%" matches ids starting with relax. Matching ignores ASCII
     * case, and % or _ in a passed id act as wildcards.
     */
    @Query("SELECT COUNT(*) FROM " + ROOM_TABLE_LEVELS + " WHERE " + COLUMN_HAS_BEEN_COMPLETED + " = :isCompleted" + " AND " + COLUMN_ID + " LIKE :id" + " AND " + COLUMN_COLUMNS + " != " + Constants.LEVEL_WORKSHOP )
    fun getCountCompletedAllLevels(isCompleted: Boolean = true, id: String = "relax%"): Int

    /**
     * Same count as getIntCountCompletedLevels, but the LiveData emits again whenever the levels
     * table changes.
     */
    @Query("SELECT COUNT(*) FROM " + ROOM_TABLE_LEVELS + " WHERE " + COLUMN_HAS_BEEN_COMPLETED + " = :isCompleted" + " AND " + COLUMN_COLUMNS + " == :columns" + " AND " + COLUMN_ID + " LIKE :id" + " AND " + COLUMN_COLUMNS + " != " + Constants.LEVEL_WORKSHOP)
    fun getCountCompletedLevels(columns : Int, isCompleted: Boolean = true, id: String = "relax%"): LiveData<Int>

    @Query("SELECT COUNT(*) FROM " + ROOM_TABLE_LEVELS + " WHERE " + COLUMN_HAS_BEEN_COMPLETED + " = :isCompleted" + " AND " + COLUMN_COLUMNS + " == :columns" + " AND " + COLUMN_ID + " LIKE :id" + " AND " + COLUMN_COLUMNS + " != " + Constants.LEVEL_WORKSHOP)
    fun getIntCountCompletedLevels(columns : Int, isCompleted: Boolean = true, id: String = "relax%"): Int

    /**
     * MAX over no matching rows gives NULL, so the value is null until a level is completed.
     */
    @Query("SELECT MAX(" + COLUMN_LEVEL_NUMBER + ") FROM " + ROOM_TABLE_LEVELS + " WHERE " + COLUMN_HAS_BEEN_COMPLETED + " = :isCompleted" + " AND " + COLUMN_COLUMNS + " == :columns" + " AND " + COLUMN_ID + " LIKE :id" + " AND " + COLUMN_COLUMNS + " != " + Constants.LEVEL_WORKSHOP)
    fun getLastLevelCompleted(columns : Int, isCompleted: Boolean = true, id: String = "relax%"): LiveData<Int>
}
