/*
 * Holds level progress as a map from level id to a comma-separated record and moves it between a
 * compact JSON save string and DatabaseRepo. loadFromJson parses a save on the IO dispatcher,
 * stores each level in the repository and in mLevels, then runs its callback. loadFromDb fills
 * mLevels from stored rows instead. toString and toBytes serialize the map together with
 * ProfileManager's multiplayer wins, shortening level ids that loadFromJson expands again.
 */
package net.selvovex.relax.connecter.view

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.selvovex.relax.connecter.data.repository.DatabaseRepo
import net.selvovex.relax.connecter.data.repository.ProfileManager
import net.selvovex.relax.connecter.data.room.entities.LevelProgressEntity
import net.selvovex.relax.connecter.view.utils.RLogger
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class SaveGame : KoinComponent {

    /**
     * Keys are full level ids. Each value holds five integers in the order colors, completed flag,
     * unlocked flag, tile clicks and level number, for example "4,1,1,12,7".
     */
    var mLevels: MutableMap<String, String> = HashMap()

    fun loadFromJson(json: String?, onCompleteListener: Runnable) {
        RLogger.v("Android:: SaveGame loadedFromJSON: $json")

        // Parsing and repository writes run on a background IO coroutine, so onCompleteListener is
        // also invoked on that thread rather than on the caller's.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                mLevels.clear()
                val repo: DatabaseRepo = get()
                if (json.isNullOrEmpty()) {
                    onCompleteListener.run()
                    return@launch
                }

                // Saved data abbreviates the "relax_" prefix of level ids to "r" (e.g. "r3x3_1")
                val expandedJson = json.replace(Regex("\"$SHORT_LEVEL_ID_PREFIX(?=\\d)"), "\"$LEVEL_ID_PREFIX")
                // Parsing runs on the expanded text, so keys in mLevels and in the repository
                // carry the full prefix.
                val obj = JSONObject(expandedJson)
                // A missing or non-integer mpWins throws JSONException before any level is read.
                val mpWins = obj.getInt("mpWins")
                ProfileManager.multiplayerWins = mpWins

                val levels = obj.getJSONObject("levels")
                val iter = levels.keys()
                while (iter.hasNext()) {
                    val key = iter.next()
                    val value = levels.getString(key)

                    // With "4,1,1,12,7" this yields 4 colors, completed and unlocked (only a value
                    // of exactly 1 counts as true), 12 tile clicks and level number 7. A
                    // non-numeric part raises NumberFormatException.
                    val vals = value.split(",")
                    val numColors = vals[0].toInt()
                    val isCompleted = Integer.parseInt(vals[1]) == 1
                    val isUnlocked = Integer.parseInt(vals[2]) == 1
                    val tileClicks = Integer.parseInt(vals[3])
                    val levelNumber = Integer.parseInt(vals[4])

                    // Tile clicks become the entity's Float score, which loadFromDb later reads
                    // back from highScore.
                    val levelProgressEntity = LevelProgressEntity(key, tileClicks.toFloat(), isUnlocked = isUnlocked, columns = numColors, isCompleted = isCompleted, levelNumber = levelNumber)
                    repo.addLevel(levelProgressEntity)
                    mLevels[key] = value
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                RLogger.e("Save data has a syntax error: $json", e)
                mLevels.clear()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                RLogger.e("Save data has an invalid number in it: $json", e)
                mLevels.clear()
            }

            onCompleteListener.run()
        }

    }

    /**
     * Rebuilds each record from stored rows, using 3 colors and 0 for clicks or level number when
     * a column is null. A score of 12.7 is written as "12". Returns this so a call can chain into
     * toString or toBytes.
     */
    fun loadFromDb(): SaveGame {
        val repo : DatabaseRepo = get()
        repo.getRawAllLevels().forEach {
            val numColors = it.columns?.toString() ?: "3"
            val isCompleted = if (it.isCompleted == true) 1 else 0
            val isUnlocked = if (it.isUnlocked == true) 1 else 0
            val tileClicks = it.highScore?.toInt()?.toString() ?: "0"
            val levelNumber = it.levelNumber?.toString() ?: "0"
            val value = "$numColors,$isCompleted,$isUnlocked,$tileClicks,$levelNumber"
            mLevels[it.id] = value
        }
        return this
    }

    fun toBytes(): ByteArray {
        return toString().toByteArray()
    }

    override fun toString(): String {
        try {
            val levels = JSONObject()
            for (key in mLevels.keys) {
                levels.put(key, mLevels[key])
            }

            val obj = JSONObject()
            obj.put("levels", levels)
            obj.put("mpWins", ProfileManager.multiplayerWins)

            RLogger.v("Android:: SaveGame print: $obj")

            // Every occurrence of "relax_" becomes "r", so "relax_3x3_1" is saved as "r3x3_1".
            // loadFromJson reverses this for keys that start with a digit after the "r".
            return obj.toString().replace(LEVEL_ID_PREFIX, SHORT_LEVEL_ID_PREFIX)
        } catch (e: JSONException) {
            e.printStackTrace()
            throw RuntimeException("Error converting save data to JSON.", e)
        }
    }


    private companion object {
        private const val LEVEL_ID_PREFIX = "relax_"
        private const val SHORT_LEVEL_ID_PREFIX = "r"
    }
}
