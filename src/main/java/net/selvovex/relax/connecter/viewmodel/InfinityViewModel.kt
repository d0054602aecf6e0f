/*
 * Runs the endless mode. A run draws random levels from a pool of column counts chosen by the
 * difficulty type, times each level and counts how many are cleared. Setting infinityType builds
 * the pool and starts the first fetch. fetchNextRandomLevel then picks the columns and a level
 * number on an IO coroutine, loads the level XML and posts a restart to viewsNavigator. Completing
 * a level raises the count and fetches the next one. Failing ends the run and saves the count if
 * it beats the stored score. One save-me per run replays the failed level with a hint.
 */
package net.selvovex.relax.connecter.viewmodel

import androidx.lifecycle.LiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.selvovex.relax.connecter.analytics.AnalyticsManager
import net.selvovex.relax.connecter.data.repository.PlayGamesManager
import net.selvovex.relax.connecter.data.room.entities.LevelProgressEntity
import net.selvovex.relax.connecter.view.utils.Levels
import org.koin.core.component.KoinComponent
import kotlin.random.Random

class InfinityViewModel : BaseLevelViewModel(), KoinComponent {

    /**
     * The pool depends on the type: infinity_easy gives [3], infinity_medium gives [4, 5], and any
     * other value, null included, gives [6, 7].
     */
    var infinityType: String? = null
        set(value) {
            field = value
            randomArrayList.clear()
            //add levels of each type and randomize the order
            if (value == "infinity_easy")
                randomArrayList.add(3)
            else if (value == "infinity_medium") {
                randomArrayList.add(4)
                randomArrayList.add(5)
            } else {
                randomArrayList.add(6)
                randomArrayList.add(7)
            }
            randomArrayList.shuffle()
            // This is reset to 0, but the fetch moves it forward before reading, so with a
            // shuffled [5, 4] the first level uses 4.
            currentRandomIndex = 0
            // Set before the fetch, because the fetch adds these seconds to the first level's
            // time. A run restored with its level (currentLevelXml set) keeps that level.
            if (currentLevelXml == null) { extraSeconds = 25; fetchNextRandomLevel() }
        }
    var levelsCompleted = 0
    /**
     * Only restartLevelClicked resets this, so canUseSaveMe allows one save-me per run.
     */
    private var savedMeCount = 0
    /**
     * Every fetch adds this to the computed time. It is set to 25 at run start, on restart and on
     * save-me.
     */
    var extraSeconds = 0

    var timerEndEpochMs: Long = 0
    var currentSeconds = 0
    private var currentRandomIndex = 0

    private var randomArrayList = ArrayList<Int>()

    fun addLevel(levelProgressEntity: LevelProgressEntity) {
        databaseRepo.addLevelAsync(levelProgressEntity)
    }

    fun getLevels(): LiveData<List<LevelProgressEntity>> = databaseRepo.getAllLevels()

    fun getCompletedLevelsCount(columns: Int): LiveData<Int> = databaseRepo.getCountLevelsCompleted(columns)

    /**
     * Built once, for the levelId at first access. infinityType must be set before then, or
     * levelId!! throws.
     */
    val highScore: LiveData<Float> by lazy { databaseRepo.getHighScore(levelId!!) }

    override val levelId: String? get() = infinityType

    override fun restartLevelClicked() {
        levelsCompleted = 0
        hintsUsedThisLevel = 0
        isPlaying = true
        savedMeCount = 0
        extraSeconds = 25
        refreshHint()
        fetchNextRandomLevel()
    }

    fun canUseSaveMe(): Boolean = savedMeCount == 0

    fun onSavedMeConsumed() {
        extraSeconds = 25
        savedMeCount++
        hintsUsedThisLevel = 0
        isPlaying = true
        fetchNextRandomLevel(true, true)
        refreshHint()
        AnalyticsManager.getInstance().pushSaveMeUsed()
    }

    /**
     * With useSameLevel, columns and levelNumber keep their values, so the same level reloads with
     * fresh time. useHint picks the restart message that also applies a hint. Fields are written
     * on an IO thread, and the view hears of it through postValue.
     */
    fun fetchNextRandomLevel(useSameLevel: Boolean = false, useHint: Boolean = false) {
        CoroutineScope(Dispatchers.IO).launch {
            if (!useSameLevel) {
                currentRandomIndex++
                if (currentRandomIndex >= randomArrayList.size) {
                    currentRandomIndex = 0
                    randomArrayList.shuffle()
                }
                columns = randomArrayList[currentRandomIndex]
                // Random.nextInt(n) gives 0..n-1, so levelNumber falls in 1..count-1; with a count
                // of 10 it is 1 to 9. A count below 2 makes nextInt throw.
                levelNumber = Random.nextInt(getLevelsCount() - 1) + 1
            }

            // The time depends on the columns and on levels already cleared, so levelsCompleted
            // must be updated before the fetch starts.
            currentSeconds = Levels.getInfinitySeconds(columns, levelsCompleted)
            currentSeconds += extraSeconds
            currentLevelXml = Levels.getXmlFromLevel(Levels.getLevelId(columns, levelNumber))
            if (useHint)
                viewsNavigator.postValue(LEVEL_NAVIGATOR_RESTART_AND_USE_HINT)
            else
                viewsNavigator.postValue(LEVEL_NAVIGATOR_RESTART)
            isPlaying = true
            refreshHint()
        }
    }

    private fun getLevelsCount(): Int {
        // Columns outside 4 to 8, including 3, use the three-column count.
        val count = when (columns) {
            4 -> Levels.RELAX_COLUMNS_4_LEVELS_COUNT
            5 -> Levels.RELAX_COLUMNS_5_LEVELS_COUNT
            6 -> Levels.RELAX_COLUMNS_6_LEVELS_COUNT
            7 -> Levels.RELAX_COLUMNS_7_LEVELS_COUNT
            8 -> Levels.RELAX_COLUMNS_8_LEVELS_COUNT
            else -> Levels.RELAX_COLUMNS_3_LEVELS_COUNT
        }
        return count
    }

    override fun onLevelCompleted() {
        super.onLevelCompleted()
        // Raised before fetchNextRandomLevel, so the next level's time uses the new count.
        levelsCompleted++
        hintsUsedThisLevel = 0
        fetchNextRandomLevel()
        pushHighScore()
        refreshHint()
    }

    private fun pushHighScore() {
        val value = highScore.value
        // While highScore.value is still null, any count is written. Once it holds a value, only a
        // strictly larger count replaces the record.
        if (value == null || levelsCompleted > value) {
            databaseRepo.updateHighscore(levelId!!, columns, levelsCompleted.toFloat())
        }
    }

    fun onLevelFailed() {
        isPlaying = false
        pushHighScore()
        refreshHint()
        viewsNavigator.postValue(LEVEL_NAVIGATOR_LEVEL_FAILED)
        AnalyticsManager.getInstance().pushNewInfinitySuccess()
        // Reports the number of levels cleared in this run.
        PlayGamesManager.onNewInfinityLevelCompleted(infinityType ?: "", levelsCompleted.toLong())
    }
}
