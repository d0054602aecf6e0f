package net.selvovex.relax.connecter.view.utils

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
