/*
 * Links game events to Play Games achievements and leaderboards, and keeps a local record of two
 * sign-in flags and of which achievements are unlocked. The flags and unlock states are read
 * lazily from RSharedPreferences and then held in memory, so later reads skip the store, while the
 * setters write to both the cache and the store. Event handlers read progress counters from
 * RoomDatabaseRepoImpl, ProfileManager or SkinsManager. They resolve achievement and leaderboard
 * ids from string resources through MainActivity.getMainActivity() and pass those ids to that
 * activity. Most activity calls are skipped through ?. when no activity exists, but lookups
 * written with !! require one.
 */
package net.selvovex.relax.connecter.data.repository

import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.utils.Levels
import net.selvovex.relax.connecter.view.utils.RSharedPreferences

object PlayGamesManager {
    private const val FORCE_TO_SIGN_IN = "force_to_sign_in"
    private const val IS_FIRST_SIGN_IN = "is_first_sign_in"

    /**
     * Maps an achievement id to its unlock state. An entry is added the first time an id is
     * checked or unlocked, and clearCache empties this map without touching the two flag caches.
     */
    private val cacheUnlockedAchievementsMap = hashMapOf<String, Boolean?>()
    /**
     * Null means not yet loaded from preferences; the matching getter fills it on first read.
     */
    private var cacheIsFirstSignIn: Boolean? = null
    private var cacheForceToSignIn: Boolean? = null

    fun clearCache() {
        cacheUnlockedAchievementsMap.clear()
    }

    /**
     * Passing null resets the in-memory value, so the next isFirstSignIn read reloads it from
     * preferences.
     */
    fun setIsFirstSignIn(value: Boolean?) {
        cacheIsFirstSignIn = value
        RSharedPreferences.getInstance().setBoolean(IS_FIRST_SIGN_IN, cacheIsFirstSignIn)
    }

    val isFirstSignIn: Boolean
        get() {
            // When the key is absent, the default is true, so a store with no saved value reports
            // a first sign-in.
            if (cacheIsFirstSignIn == null) {
                cacheIsFirstSignIn = RSharedPreferences.getInstance().getBoolean(IS_FIRST_SIGN_IN, true)
            }
            return cacheIsFirstSignIn!!
        }

    fun setForceToSignIn(value: Boolean?) {
        cacheForceToSignIn = value
        RSharedPreferences.getInstance().setBoolean(FORCE_TO_SIGN_IN, cacheForceToSignIn)
    }

    val isForceSignIn: Boolean
        get() {
            // The default is also true here, so sign-in is forced until a false value is stored.
            if (cacheForceToSignIn == null) {
                cacheForceToSignIn = RSharedPreferences.getInstance().getBoolean(FORCE_TO_SIGN_IN, true)
            }
            return cacheForceToSignIn!!
        }

    /**
     * Answers from the cache once an id has been seen; otherwise it reads "achievement_<id>" with
     * a default of false and caches the result, so each id reaches preferences at most once
     * between clearCache calls. A cached null entry reads as false.
     */
    fun isUnlockedAchievement(achievementId: String): Boolean {
        if (cacheUnlockedAchievementsMap.containsKey(achievementId)) {
            return cacheUnlockedAchievementsMap[achievementId] ?: false
        }
        val unlocked =
            RSharedPreferences.getInstance().getBoolean("achievement_$achievementId", false)
        cacheUnlockedAchievementsMap[achievementId] = unlocked
        return unlocked
    }

    /**
     * Records the unlock only locally and never calls MainActivity, so callers still have to
     * report the unlock themselves.
     */
    fun achievementUnlocked(achievementId: String) {
        cacheUnlockedAchievementsMap[achievementId] = true
        RSharedPreferences.getInstance().setBoolean("achievement_$achievementId", true)
    }

    /**
     * Grid sizes 3 to 7 each map to their own achievement id, and every other value, including 8
     * or 0, falls through to the 8x8 id.
     */
    fun getAchievementForCategory(category: Int): String {
        return when (category) {
            3 -> MainActivity.getMainActivity()!!.getString(R.string.achievement_complete_3x3_category)
            4 -> MainActivity.getMainActivity()!!.getString(R.string.achievement_complete_4x4_category)
            5 -> MainActivity.getMainActivity()!!.getString(R.string.achievement_complete_5x5_category)
            6 -> MainActivity.getMainActivity()!!.getString(R.string.achievement_complete_6x6_category)
            7 -> MainActivity.getMainActivity()!!.getString(R.string.achievement_complete_7x7_category)
            else -> MainActivity.getMainActivity()!!.getString(R.string.achievement_complete_8x8_category)
        }
    }

    fun onNewRelaxLevelPassed(category: Int, allLevelsPassedInCategory: Boolean) {
        val levelsSuccessCount = RoomDatabaseRepoImpl.levelsSuccessCount
        // Each milestone matches two consecutive counts, such as 10 and 11, so the unlock call is
        // made at both counts and reaching 11 repeats the unlock for 10.
        when (levelsSuccessCount) {
            10, 11 -> MainActivity.getMainActivity()?.unlockAchievement(
                MainActivity.getMainActivity()?.getString(R.string.achievement_complete_10_levels)
            )
            50, 51 -> MainActivity.getMainActivity()?.unlockAchievement(
                MainActivity.getMainActivity()?.getString(R.string.achievement_complete_50_levels)
            )
            100, 101 -> MainActivity.getMainActivity()?.unlockAchievement(
                MainActivity.getMainActivity()?.getString(R.string.achievement_complete_100_levels)
            )
            250, 251 -> MainActivity.getMainActivity()?.unlockAchievement(
                MainActivity.getMainActivity()?.getString(R.string.achievement_complete_250_levels)
            )
            500, 501 -> MainActivity.getMainActivity()?.unlockAchievement(
                MainActivity.getMainActivity()?.getString(R.string.achievement_complete_500_levels)
            )
            750, 751 -> MainActivity.getMainActivity()?.unlockAchievement(
                MainActivity.getMainActivity()?.getString(R.string.achievement_complete_750_levels)
            )
            5, 6 -> MainActivity.getMainActivity()?.unlockAchievement(
                MainActivity.getMainActivity()?.getString(R.string.achievement_complete_5_levels)
            )
        }
        // Every fifth count and the final count submit the total and save a snapshot. For example,
        // 45 submits, 47 does not, and Levels.TOTAL_LEVELS submits even when it is not a multiple
        // of 5.
        if (levelsSuccessCount % 5 == 0 || levelsSuccessCount == Levels.TOTAL_LEVELS) {
            MainActivity.getMainActivity()?.submitLeaderboardScore(
                MainActivity.getMainActivity()?.getString(R.string.leaderboard_total_levels)!!,
                levelsSuccessCount.toLong()
            )
            MainActivity.getMainActivity()?.let { it.saveSnapshot() }
        }
        // Every 50th count (50, 100, ...) and the final count ask the activity to restore all
        // achievements and the leaderboard.
        if (levelsSuccessCount % 50 == 0 || levelsSuccessCount == Levels.TOTAL_LEVELS) {
            MainActivity.getMainActivity()?.restoreAllAchievementsAndLeaderboard()
        }
        if (allLevelsPassedInCategory) {
            val achievement = getAchievementForCategory(category)
            // Unlike the count milestones, the category achievement is sent only when the local
            // cache does not already mark it as unlocked.
            if (!isUnlockedAchievement(achievement)) {
                MainActivity.getMainActivity()?.let {
                    it.unlockAchievement(
                        achievement
                    )
                }
            }
        }
    }

    /**
     * Thresholds rise with difficulty: 10 for easy, 20 for medium and 30 for hard. For example, a
     * hard highScore of 25 unlocks nothing but is still submitted to the hard leaderboard.
     */
    fun onNewInfinityLevelCompleted(infinityType: String, highScore: Long) {
        var leaderboard: String? = ""
        when (infinityType) {
            "infinity_easy" -> {
                if (highScore >= 10) {
                    val achievement = MainActivity.getMainActivity()!!.getString(R.string.achievement_10_easy_levels)
                    if (!isUnlockedAchievement(achievement)) {
                        MainActivity.getMainActivity()!!.unlockAchievement(
                            achievement
                        )
                    }
                }
                leaderboard = MainActivity.getMainActivity()
                    ?.getString(R.string.leaderboard_infinity_easy)
            }
            "infinity_medium" -> {
                if (highScore >= 20) {
                    val achievement = MainActivity.getMainActivity()!!.getString(R.string.achievement_20_medium_levels)
                    if (!isUnlockedAchievement(achievement)) {
                        MainActivity.getMainActivity()?.let {
                            it.unlockAchievement(
                                achievement
                            )
                        }
                    }
                }
                leaderboard = MainActivity.getMainActivity()
                    ?.getString(R.string.leaderboard_infinity_medium)
            }
            "infinity_hard" -> {
                if (highScore >= 30) {
                    val achievement = MainActivity.getMainActivity()!!.getString(R.string.achievement_30_hard_levels)
                    if (!isUnlockedAchievement(achievement)) {
                        MainActivity.getMainActivity()?.let {
                            it.unlockAchievement(
                                achievement
                            )
                        }
                    }
                }
                leaderboard = MainActivity.getMainActivity()
                    ?.getString(R.string.leaderboard_infinity_hard)
            }
        }

        MainActivity.getMainActivity()?.submitLeaderboardScore(leaderboard!!, highScore)
    }

    fun onNewMultiplayerWin() {
        // The counter is incremented before the submission, so the leaderboard receives the new
        // total; the fifth win submits 5.
        ProfileManager.multiplayerWins++
        MainActivity.getMainActivity()?.submitLeaderboardScore(
            MainActivity.getMainActivity()?.getString(R.string.leaderboard_multiplayer_wins)!!,
            ProfileManager.multiplayerWins.toLong()
        )
        // All four win achievements advance together, each by one step per win.
        MainActivity.getMainActivity()?.let {
            it.incrementAchievement(
                MainActivity.getMainActivity()?.getString(R.string.achievement_win_5_multiplayer_games)
            )
        }
        MainActivity.getMainActivity()?.let {
            it.incrementAchievement(
                MainActivity.getMainActivity()?.getString(R.string.achievement_win_10_multiplayer_games)
            )
        }
        MainActivity.getMainActivity()?.let {
            it.incrementAchievement(
                MainActivity.getMainActivity()?.getString(R.string.achievement_win_20_multiplayer_games)
            )
        }
        MainActivity.getMainActivity()?.let {
            it.incrementAchievement(
                MainActivity.getMainActivity()?.getString(R.string.achievement_win_50_multiplayer_games)
            )
        }
    }

    fun onPrivateRoomPlay() {
        // The unlock is sent on every call, with no check of the local cache.
        MainActivity.getMainActivity()?.let {
            it.unlockAchievement(
                MainActivity.getMainActivity()?.getString(R.string.achievement_private_multiplayer_room)
            )
        }
    }

    fun onThemeChanged() {
        // Once the count reaches 3, the unlock is sent again on every later theme change, since
        // the local cache is not consulted.
        if (SkinsManager.getInstance().changedThemesCount >= 3) {
            MainActivity.getMainActivity()?.let {
                it.unlockAchievement(
                    MainActivity.getMainActivity()?.getString(R.string.achievement_use_3_themes)
                )
            }
        }
    }
}
