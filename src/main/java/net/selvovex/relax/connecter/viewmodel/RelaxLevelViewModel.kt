/*
 * Runs the relax game mode's level flow. setLevelAndColumns loads a level's XML and posts a
 * restart event. onLevelCompleted records progress, unlocks the following level and posts the
 * completion event. onNextLevelClicked, or a tap after completion, chooses what to load next. The
 * view learns about every navigation change only through viewsNavigator events, and isCompleted
 * links completion to the tap-to-advance handler.
 */
package net.selvovex.relax.connecter.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.selvovex.relax.connecter.analytics.AnalyticsManager
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.data.repository.BillingManager
import net.selvovex.relax.connecter.data.repository.PlayGamesManager
import net.selvovex.relax.connecter.view.utils.Levels
import org.koin.core.component.KoinComponent

class RelaxLevelViewModel : BaseLevelViewModel(), KoinComponent {

    var isCompleted = false

    /**
     * Resets per-level state. isPlaying is set to true and isCompleted to false, so a freshly
     * loaded level can be played but a tap does not skip it.
     */
    fun setLevelAndColumns(columns: Int, levelNumber : Int) {
        this.columns = columns
        this.levelNumber = levelNumber
        currentLevelXml = Levels.getXmlFromLevel(levelId!!)
        viewsNavigator.postValue(LEVEL_NAVIGATOR_RESTART)
        isPlaying = true
        isCompleted = false
        refreshHint()
    }

    fun onNextLevelClicked() {
        MediaDataStore.getInstance().playNextLevelMusic()
        hintsUsedThisLevel = 0
        // Handles the last level of a column size. At RELAX_MAX_COLUMNS or more it wraps to 3
        // columns, level 1. At 6 or more columns without the remove-ads purchase it posts
        // LEVEL_NAVIGATOR_UP instead of advancing. Otherwise it moves up one size, so 4 columns
        // goes to 5 columns, level 1.
        if (Levels.isLastLevel(levelId!!, columns)) {
            if(columns >= Levels.RELAX_MAX_COLUMNS) {
                setLevelAndColumns(3, 1)
            } else if(columns >= 6 && BillingManager.getInstance().hasRemoveAds().not()) {
               viewsNavigator.postValue(LEVEL_NAVIGATOR_UP)
            } else {
                setLevelAndColumns(columns + 1, 1)
            }
        } else {
            // The level lookup runs on the IO dispatcher, and setLevelAndColumns may then run on
            // that thread, where viewsNavigator is updated with postValue.
            CoroutineScope(Dispatchers.IO).launch {
                val level = databaseRepo.getLevel(Levels.getLevelId(columns, levelNumber + 1)!!)
                // A null isUnlocked counts as unlocked. Only a missing row or an explicit false
                // posts the locked event.
                if(level != null && level.isUnlocked != false) {
                    setLevelAndColumns(columns, levelNumber + 1)
                } else {
                    viewsNavigator.postValue(LEVEL_NAVIGATOR_LEVEL_LOCKED)
                }
            }
        }
    }

    override fun onLevelCompleted() {
        super.onLevelCompleted()
        databaseRepo.updateLevelCompleted(levelId ?: "", columns, levelNumber) {
            // Achievement reporting runs on IO inside the callback given to updateLevelCompleted,
            // using whether the whole column size is now finished.
            CoroutineScope(Dispatchers.IO).launch {
                databaseRepo.getCountCompletedAllLevels()
                val categoryFinished = databaseRepo.isCategoryFullCompleted(columns)
                PlayGamesManager.onNewRelaxLevelPassed(columns, categoryFinished)
            }
        }
        // The last level of a column size has no successor, so no unlock is attempted for it.
        if (Levels.isLastLevel(levelId!!, columns).not()) {
            databaseRepo.updateLevelUnlocked(Levels.getLevelId(columns, levelNumber + 1)!!, columns, levelNumber + 1)
        }
        viewsNavigator.postValue(LEVEL_NAVIGATOR_LEVEL_COMPLETE)
        refreshHint()
        isCompleted = true
        AnalyticsManager.getInstance().pushNewRelaxSuccess()
    }

    fun onTappedAnywhere() {
        // isCompleted is cleared before advancing, so repeated taps after one completion move
        // forward only once.
        if(isCompleted) {
            isCompleted = false
            onNextLevelClicked()
        }
    }
}
