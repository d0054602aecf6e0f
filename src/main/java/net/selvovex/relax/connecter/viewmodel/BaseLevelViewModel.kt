/*
 * Tracks whether a level is in play and how many hints were used, and drives the level screen by
 * posting integer navigator codes to viewsNavigator. Subclasses override the open hooks. Restart,
 * hint use and pause all change isPlaying or the hint count, then recompute hintsEnabled.
 * refreshHint must run after either value changes so that hint availability matches the current
 * state.
 */
package net.selvovex.relax.connecter.viewmodel

import net.selvovex.relax.connecter.ai.AIManager
import net.selvovex.relax.connecter.analytics.AnalyticsManager
import net.selvovex.relax.connecter.data.repository.DatabaseRepo
import net.selvovex.relax.connecter.view.utils.Levels
import net.selvovex.relax.connecter.view.utils.SingleLiveData
import net.selvovex.relax.connecter.viewmodel.base.BaseViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

abstract class BaseLevelViewModel : BaseViewModel(), KoinComponent {

    /**
     * Each navigator code has a distinct value, so observers of viewsNavigator can switch on it
     * directly.
     */
    companion object {
        const val LEVEL_NAVIGATOR_RESTART = 0
        const val LEVEL_NAVIGATOR_RESUME = 1
        const val LEVEL_NAVIGATOR_LEVEL_COMPLETE = 2
        const val LEVEL_NAVIGATOR_PAUSE = 3
        const val LEVEL_NAVIGATOR_PAUSE_NO_ANIMATION = 4
        const val LEVEL_NAVIGATOR_UP = 5

        const val LEVEL_NAVIGATOR_LEVEL_FAILED = 6
        const val LEVEL_NAVIGATOR_LEVEL_LOCKED = 7
        const val LEVEL_NAVIGATOR_RESTART_AND_USE_HINT = 8
        //-------------------------multiplayer-------------------------------------
        const val LEVEL_NAVIGATOR_MP_WAITING_PLAYERS = 9
        const val LEVEL_NAVIGATOR_MP_START_LEVEL = 10
        const val LEVEL_NAVIGATOR_MP_CREATE_LEVEL_ERROR = 11
        const val LEVEL_NAVIGATOR_MP_WAITING_PLAYERS_FINISH = 12
        const val LEVEL_NAVIGATOR_MP_GAME_OVER = 13
        const val LEVEL_NAVIGATOR_MP_UPDATE_REMATCH_BTN = 14
        const val LEVEL_NAVIGATOR_MP_REMATCH_REQUESTED = 15
        const val LEVEL_NAVIGATOR_MP_JOIN_ROOM_ERROR = 16
        const val LEVEL_NAVIGATOR_MP_USER_NOT_SIGNED = 17
        const val LEVEL_NAVIGATOR_CLOSE = 18
        const val LEVEL_NAVIGATOR_MP_CREATING_ROOM = 19
        const val LEVEL_NAVIGATOR_MP_LOADING_ROOM = 20
    }


    var columns: Int = 0
        internal set

    var levelNumber: Int = 0
        internal set

    /**
     * Resolved lazily through Koin the first time it is used.
     */
    internal val databaseRepo by inject<DatabaseRepo>()
    var isPlaying: Boolean = false
    var currentLevelXml: String? = null

    var hintsUsedThisLevel = 0
    internal var viewsNavigator = SingleLiveData<Int>()

    internal var hintsEnabled = SingleLiveData<Boolean>()

    /**
     * Derived from columns and levelNumber on every read, so it follows any change to either
     * value.
     */
    open val levelId: String? get() = Levels.getLevelId(columns, levelNumber)

    /**
     * The hint count is reset and isPlaying is set before refreshHint runs. For example, after one
     * hint the count goes from 1 to 0, so hintsEnabled becomes true again.
     */
    open fun restartLevelClicked() {
        hintsUsedThisLevel = 0
        isPlaying = true
        viewsNavigator.postValue(LEVEL_NAVIGATOR_RESTART)
        refreshHint()
    }


    open fun onLevelCompleted() {
        isPlaying = false
    }


    fun onCannotContinueNoInternet() {
        isPlaying = false
    }


    open fun onBackPressed() {
        viewsNavigator.postValue(LEVEL_NAVIGATOR_UP)
    }

    open fun onResume() {}


    /**
     * Pause is posted only while a level is in progress. After completion or a no-internet stop,
     * isPlaying is false and nothing is posted.
     */
    open fun onPause() {
        if (isPlaying)
            viewsNavigator.postValue(LEVEL_NAVIGATOR_PAUSE_NO_ANIMATION)
    }


    /**
     * The count is incremented before refreshHint runs, so the first hint used in a level posts
     * false to hintsEnabled.
     */
    fun onHintConsumed() {
        hintsUsedThisLevel++
        refreshHint()
        AnalyticsManager.getInstance().pushNewHintUsed(levelId)
        AIManager.getInstance().onHintClicked()
    }

    open fun refreshHint() {
        // Hints are enabled only when none were used this level and play is active. A count of 1
        // gives false even while playing.
        if (hintsUsedThisLevel <= 0 && isPlaying) {
            hintsEnabled.postValue(true)
        } else
            hintsEnabled.postValue(false)
    }

    fun canUseHints() = true
}
