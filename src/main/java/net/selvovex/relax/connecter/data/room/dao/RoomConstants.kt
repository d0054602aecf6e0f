package net.selvovex.relax.connecter.data.room.dao

/**
 * Table and column names used by LevelProgressDao. Each column name equals the field name in
 * LevelProgressEntity.
 */
const val ROOM_TABLE_LEVELS = "levels_progress"
const val COLUMN_ID = "id"
const val COLUMN_HIGH_SCORE = "highScore"
const val COLUMN_IS_UPLOADED = "isUploaded"
const val COLUMN_HAS_BEEN_COMPLETED = "isCompleted"
const val COLUMN_IS_UNLOCKED = "isUnlocked"

/**
 * The grid size column.
 */
const val COLUMN_COLUMNS = "columns"

/**
 * The level number column.
 */
const val COLUMN_LEVEL_NUMBER = "levelNumber"

object Constants {
    /**
     * Grid size stored for user-made (workshop) levels, which the level queries leave out.
     */
    const val LEVEL_WORKSHOP = -1
}
