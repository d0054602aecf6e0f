package net.selvovex.relax.connecter.view.utils

import com.google.gson.Gson

import kotlin.random.Random

import net.selvovex.relax.connecter.MainApplication
import net.selvovex.relax.connecter.view.views.ConnectEntity

object Levels {

    const val INFINITY_TYPE_EASY = "infinity_easy"
    const val INFINITY_TYPE_HARD = "infinity_hard"
    const val INFINITY_TYPE_MEDIUM = "infinity_medium"

    private var levelsMapCache: Map<String, String>? = null

    const val RELAX_MAX_COLUMNS = 8

    const val RELAX_COLUMNS_3_LEVELS_COUNT = 65
    const val RELAX_COLUMNS_4_LEVELS_COUNT = 170
    const val RELAX_COLUMNS_5_LEVELS_COUNT = 170
    const val RELAX_COLUMNS_6_LEVELS_COUNT = 170
    const val RELAX_COLUMNS_7_LEVELS_COUNT = 170
    const val RELAX_COLUMNS_8_LEVELS_COUNT = 170

    /**
     * Must equal the sum of the per-size counts: 65 + 5 × 170 = 915.
     */
    val TOTAL_LEVELS: Int = 915

    // Lazily generated on first access, guarded by the object's monitor.
    val levelsMap: Map<String, String>
        get() {
            synchronized(this) {
                if (levelsMapCache == null) {
                    val map = generateLevelsMap()
                    levelsMapCache = map
                    return map
                } else {
                    return levelsMapCache!!
                }
            }
        }

    /**
     * Builds every relax level with the project's generator, seeded by the level id, so an id
     * gives the same board on every start and machine. Each board is the generator's connected
     * layout in the level editor's export format, with firstIndex -1 so loadLevel scrambles it.
     * A board is redrawn while it repeats an earlier one or has fewer than `columns` rotatable
     * pieces on the cells that loadLevel never starts on their correct type.
     */
    fun generateLevelsMap(): Map<String, String> {
        val gson = Gson()
        val map = HashMap<String, String>()
        val boards = HashSet<String>()
        for (columns in 3..RELAX_MAX_COLUMNS) {
            for (levelId in getRelaxLevelIds(columns)) {
                val random = Random(levelId.hashCode())
                var board: String
                do {
                    val types = MainApplication.appContext.generate(
                        columns, random.nextInt(columns), columns / 3, random = random
                    )
                    val entities = types.map { ConnectEntity(ConnectEntity.getImagesForType(it), maxOf(it, 0)) }
                    val rotatable = entities.filterIndexed { i, e -> (i % 2 == 0 || i % 3 == 0) && e.types!!.size > 1 }
                    board = gson.toJson(entities)
                } while (rotatable.size < columns || !boards.add(board))
                map[levelId] = board
            }
        }
        return map
    }

    fun getLevelsCountForColumns(columns: Int): Int = when (columns) {
        3 -> RELAX_COLUMNS_3_LEVELS_COUNT
        4 -> RELAX_COLUMNS_4_LEVELS_COUNT
        5 -> RELAX_COLUMNS_5_LEVELS_COUNT
        6 -> RELAX_COLUMNS_6_LEVELS_COUNT
        7 -> RELAX_COLUMNS_7_LEVELS_COUNT
        8 -> RELAX_COLUMNS_8_LEVELS_COUNT
        else -> 0
    }

    /**
     * Seconds for an infinity level: one per cell, one less per completed level, but never below
     * half the cells. For example 7x7 starts at 49 and bottoms out at 24 after 25 levels.
     */
    fun getInfinitySeconds(columns: Int, levelsCompleted: Int): Int =
        maxOf(columns * columns / 2, columns * columns - levelsCompleted)

    fun getXmlFromLevel(levelId: String): String? {
        // Returns null for an id absent from the generated map.
        return levelsMap[levelId]
    }

    fun getLevelId(columns: Int, levelNumber: Int): String = "relax_${columns}x${columns}_$levelNumber"

    fun getRelaxLevelIds(columns: Int): List<String> {
        val levelIds = mutableListOf<String>()
        val levelsTotal = getLevelsCountForColumns(columns)
        // Numbering starts at 1; a count of zero or less yields an empty list.
        for (i in 1..levelsTotal) {
            levelIds.add(getLevelId(columns, i))
        }
        return levelIds
    }

    fun isLastLevel(levelId: String, columns: Int): Boolean {
        val maxLevels = getLevelsCountForColumns(columns)
        // Must match the getLevelId format, e.g. columns 5 with 170 levels gives "relax_5x5_170".
        val lastLevelId = "relax_${columns}x${columns}_$maxLevels"
        return levelId == lastLevelId
    }

    fun checkForDuplicates() {
        RLogger.v("Android::::", "______start checking for duplicates")
        val trackedLevels = hashMapOf<String, String>()
        for ((key, value) in levelsMap) {
            // Inverts the map by XML content, so a second level id with the same XML as an earlier
            // one is logged as a duplicate; nothing is removed.
            if (trackedLevels.containsKey(value)) {
                RLogger.v("Android::::", "found duplicate: $key and ${trackedLevels[value]}")
            } else {
                trackedLevels[value] = key
            }
        }
        RLogger.v("Android::::", "______end checking for duplicates")
    }
}
