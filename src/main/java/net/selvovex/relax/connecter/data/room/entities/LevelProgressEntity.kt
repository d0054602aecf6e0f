/*
 * Room row holding one level's saved progress, keyed by a string id. The generate factory builds a
 * fresh row with no score, upload state or level XML, marked not completed, and unlocked only for
 * the first level.
 */
package net.selvovex.relax.connecter.data.room.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

import net.selvovex.relax.connecter.data.room.dao.ROOM_TABLE_LEVELS

@Entity(tableName = ROOM_TABLE_LEVELS)
data class LevelProgressEntity (
    @PrimaryKey var id: String = ""
    , var highScore : Float? = null

    , var isUploaded : Boolean? = null

    , var levelXml : String? = null

    , var columns : Int? = 0

    , var levelNumber : Int? = 0

    , var isCompleted : Boolean? = false

    , var isUnlocked : Boolean? = false
    ){
    companion object {
        /**
         * For example, levelNumber 1 gives isUnlocked true, while any other number gives false.
         */
        fun generate(id: String, levelNumber: Int, columns: Int) = LevelProgressEntity(
            id, null, null, null, columns, levelNumber, false,
            levelNumber == 1
        )
    }
}
