/*
 * Keeps counters, flags and timestamps in RSharedPreferences and exposes them as properties whose
 * setters write the new value through before updating the field. Construction reads the stored
 * values back, counts this launch, loads the remotely tuned ad thresholds and hint amounts, and
 * works out whole days since the first recorded launch. fetchRemoteConfig offers the current
 * values to Firebase Remote Config as defaults. On a successful fetch it writes the fetched values
 * to preferences and reloads them, so they take effect in memory at once and also seed the next
 * construction.
 */
package net.selvovex.relax.connecter.ai

import android.app.Activity
import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.remoteConfigSettings
import java.util.Calendar
import net.selvovex.relax.connecter.data.repository.ProfileManager
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.utils.RSharedPreferences

/**
 * Every instance reads preferences in its init block, so RSharedPreferences must be usable before
 * one is created, and each new instance adds one more launch to the stored count.
 */
class AIPersistentData {

    companion object {
        /**
         * Read with a fallback of 18 until updateNotificationHour has stored an hour.
         */
        private const val NOTIFICATION_HOUR = "notification_hour"

        private const val TOTAL_LAUNCHES = "total_launches"
        private const val TOTAL_REWARDED = "total_rewarded"
        private const val TOTAL_INTERSTITIALS = "total_interstitials"
        private const val IS_UNLOCKED_ALL_LEVELS = "unlocked_all_levels"
        private const val CAN_PLAY_WITHOUT_NET = "can_play_without_net"
        private const val LAST_BUY_TIMESTAMP = "last_buy_timestamp"
        private const val LAST_PROMO_FOR_BUY_HINTS = "last_promo_buy_hints"
        private const val LAST_PROMO_FOR_REWARDED = "last_promo_rewarded"
        private const val LAST_SHARE_REWARD = "last_share_reward"
        private const val USER_BOUGHT_SOMETHING = "user_bought_something"
        private const val USER_SHARED_AT_LEAST_ONCE = "user_shared_at_least_once"
        private const val CLICKED_HINT_AT_LEAST_ONCE = "clicked_hint_at_least_once"
        private const val RATE_US_SHOWN = "rate_us_shown"
        private const val SHARE_WITH_FRIENDS_SHOWN = "share_with_friends_shown"
        private const val ASKED_REMOVE_ADS = "asked_for_remove_ads"
        private const val FIRST_LAUNCH_TIMESTAMP = "first_launch_timestamp"
        /**
         * Stored data is found by the string, not the constant name, so renaming the constant is
         * harmless but changing the string makes the flag read as false again.
         */
        private const val FETCHED_REMOTE_FIRST_TIME = "updated_first_time"

        /**
         * From here down the same key names both a preferences entry and a Remote Config
         * parameter, so each string has to match the parameter name on the server.
         */
        private const val FIRST_DAY_FIRST_AD_MIN_TIME = "first_day_1ad_min_time"
        private const val FIRST_DAY_NEXT_AD_MIN_TIME = "first_day_next_ads_min_time"

        private const val NOT_FIRST_DAY_FIRST_AD_MIN_TIME = "not_first_day_1ad_min_time"
        private const val NOT_FIRST_DAY_NEXT_AD_MIN_TIME = "not_first_day_next_ads_min_time"

        private const val AD_FIRST_DAY_1_AD_MIN_LEVELS_ACTIONS = "ad_1day_1st_ad_min_levels_actions"
        private const val AD_FIRST_DAY_NEXT_ADS_MIN_LEVELS_ACTIONS = "ad_1day_2nd_ad_min_level_actions"

        private const val AD_NEXT_DAYS_1_AD_MIN_LEVELS_ACTIONS = "ad_next_days_1st_ad_min_levels_actions"
        private const val AD_NEXT_DAYS_NEXT_AD_MIN_LEVELS_ACTIONS = "ad_next_days_2nd_ad_min_levels_actions"

        /**
         * Only sent as a Remote Config default and read back from the fetch; it is never stored in
         * preferences.
         */
        private const val DEFAULT_STARTING_KEYS = "default_starting_keys"

        private const val HINTS_WATCH_AD = "hints_for_watch_ad"
        private const val HINTS_WATCH_AD_PROMO = "hints_for_watch_ad_promo"
        private const val HINTS_SHARE = "hints_for_share"
    }

    /**
     * The assignments in init also run these write-through setters, so each construction writes
     * every loaded value back once.
     */
    var totalRewarded = 0
        set(value) {
            RSharedPreferences.getInstance().setInt(TOTAL_REWARDED, value)
            field = value
        }

    var totalInterstitials = 0
        set(value) {
            RSharedPreferences.getInstance().setInt(TOTAL_INTERSTITIALS, value)
            field = value
        }

    var lastBuyTimestamp = 0L
        set(value) {
            RSharedPreferences.getInstance().setLong(LAST_BUY_TIMESTAMP, value)
            field = value
        }

    var lastPromoForBuyKeysTimestamp = 0L
        set(value) {
            RSharedPreferences.getInstance().setLong(LAST_PROMO_FOR_BUY_HINTS, value)
            field = value
        }

    var lastPromoForRewardedTimestamp = 0L
        set(value) {
            RSharedPreferences.getInstance().setLong(LAST_PROMO_FOR_REWARDED, value)
            field = value
        }
    var lastShareRewardTimestamp = 0L
        set(value) {
            RSharedPreferences.getInstance().setLong(LAST_SHARE_REWARD, value)
            field = value
        }

    var userBoughtSomething = false
        set(value) {
            RSharedPreferences.getInstance().setBoolean(USER_BOUGHT_SOMETHING, value)
            field = value
        }
    var userSharedAtLeastOnce = false
        set(value) {
            RSharedPreferences.getInstance().setBoolean(USER_SHARED_AT_LEAST_ONCE, value)
            field = value
        }

    var shareWithFriendsShown = false
        set(value) {
            RSharedPreferences.getInstance().setBoolean(SHARE_WITH_FRIENDS_SHOWN, value)
            field = value
        }
    var clickedKeyButtonAtLeastOnce = false
        set(value) {
            RSharedPreferences.getInstance().setBoolean(CLICKED_HINT_AT_LEAST_ONCE, value)
            field = value
        }
    var rateUsShown = false
        set(value) {
            RSharedPreferences.getInstance().setBoolean(RATE_US_SHOWN, value)
            field = value
        }
    var askedForRemoveAds = false
        set(value) {
            RSharedPreferences.getInstance().setBoolean(ASKED_REMOVE_ADS, value)
            field = value
        }


    /**
     * Stays false until the first successful fetch, which gates the one-time starting-hint update
     * in fetchRemoteConfig.
     */
    var fetchedRemoteFirstTime = false
        set(value) {
            RSharedPreferences.getInstance().setBoolean(FETCHED_REMOTE_FIRST_TIME, value)
            field = value
        }

    /**
     * This and the tuned values below have no write-through setter; their persisted copies change
     * only through the preferences round trip in fetchRemoteConfig.
     */
    var isUnlockedAllLevels = false


    /**
     * Counts full 24-hour periods, not calendar days: a first launch at 23:00 followed by a launch
     * at 01:00 the next day still gives 0. It is computed only once per instance.
     */
    var daysFromFirstLaunch = 0

    /**
     * These initial numbers act as fallbacks when preferences have no entry and as the defaults
     * offered to Remote Config before any fetch.
     */
    var firstDayFirstAd_minTime = 40000
    var firstDayNextAd_minTime = 40000

    var notFirstDayFirstAd_minTime = 20000
    var notFirstDayNextAd_minTime = 40000

    var firstDayFirstAdMinLevelsActions = 10
    var firstDayNextAdsMinLevelsActions = 8

    var notFirstDayFirstAdMinLevelsActions = 6
    var notFirstDayNextAdsMinLevelsActions = 12

    var canPlayWithoutInternet = true

    /**
     * Has no setter; init reads the stored count, adds one and stores the result, so the very
     * first launch yields 1.
     */
    var totalLaunches = 0

    /**
     * The property initializers above run before this block, which matters because
     * loadRemoteValuesFromPrefs uses each field's current value as its fallback. A property
     * declared below init would overwrite the loaded value with its initializer.
     */
    init {
        totalRewarded = RSharedPreferences.getInstance().getInt(TOTAL_REWARDED, 0)

        totalInterstitials = RSharedPreferences.getInstance().getInt(TOTAL_INTERSTITIALS, 0)

        userBoughtSomething = RSharedPreferences.getInstance().getBoolean(USER_BOUGHT_SOMETHING, false)

        lastBuyTimestamp = RSharedPreferences.getInstance().getLong(LAST_BUY_TIMESTAMP, 0)

        lastPromoForBuyKeysTimestamp = RSharedPreferences.getInstance().getLong(LAST_PROMO_FOR_BUY_HINTS, 0)
        lastPromoForRewardedTimestamp = RSharedPreferences.getInstance().getLong(LAST_PROMO_FOR_REWARDED, 0)
        lastShareRewardTimestamp = RSharedPreferences.getInstance().getLong(LAST_SHARE_REWARD, 0)
        userSharedAtLeastOnce = RSharedPreferences.getInstance().getBoolean(USER_SHARED_AT_LEAST_ONCE, false)

        shareWithFriendsShown = RSharedPreferences.getInstance().getBoolean(SHARE_WITH_FRIENDS_SHOWN, false)
        clickedKeyButtonAtLeastOnce = RSharedPreferences.getInstance().getBoolean(CLICKED_HINT_AT_LEAST_ONCE, false)
        rateUsShown = RSharedPreferences.getInstance().getBoolean(RATE_US_SHOWN, false)
        askedForRemoveAds = RSharedPreferences.getInstance().getBoolean(ASKED_REMOVE_ADS, false)

        fetchedRemoteFirstTime = RSharedPreferences.getInstance().getBoolean(FETCHED_REMOTE_FIRST_TIME, false)

        totalLaunches = RSharedPreferences.getInstance().getInt(TOTAL_LAUNCHES, 0) + 1
        RSharedPreferences.getInstance().setInt(TOTAL_LAUNCHES, totalLaunches)

        loadRemoteValuesFromPrefs()
        updateDaysFromFirstLaunch()
    }

    /**
     * Each read falls back to the current value, so a missing key leaves that field unchanged. The
     * last three reads update shared ProfileManager hint counts, not fields of this class.
     */
    private fun loadRemoteValuesFromPrefs() {
        firstDayFirstAd_minTime = RSharedPreferences.getInstance().getInt(FIRST_DAY_FIRST_AD_MIN_TIME, firstDayFirstAd_minTime)
        firstDayNextAd_minTime = RSharedPreferences.getInstance().getInt(FIRST_DAY_NEXT_AD_MIN_TIME, firstDayNextAd_minTime)
        notFirstDayFirstAd_minTime = RSharedPreferences.getInstance().getInt(NOT_FIRST_DAY_FIRST_AD_MIN_TIME, notFirstDayFirstAd_minTime)
        notFirstDayNextAd_minTime = RSharedPreferences.getInstance().getInt(NOT_FIRST_DAY_NEXT_AD_MIN_TIME, notFirstDayNextAd_minTime)
        firstDayFirstAdMinLevelsActions = RSharedPreferences.getInstance().getInt(AD_FIRST_DAY_1_AD_MIN_LEVELS_ACTIONS, firstDayFirstAdMinLevelsActions)
        firstDayNextAdsMinLevelsActions = RSharedPreferences.getInstance().getInt(AD_FIRST_DAY_NEXT_ADS_MIN_LEVELS_ACTIONS, firstDayNextAdsMinLevelsActions)
        notFirstDayFirstAdMinLevelsActions = RSharedPreferences.getInstance().getInt(AD_NEXT_DAYS_1_AD_MIN_LEVELS_ACTIONS, notFirstDayFirstAdMinLevelsActions)
        notFirstDayNextAdsMinLevelsActions = RSharedPreferences.getInstance().getInt(AD_NEXT_DAYS_NEXT_AD_MIN_LEVELS_ACTIONS, notFirstDayNextAdsMinLevelsActions)
        canPlayWithoutInternet = RSharedPreferences.getInstance().getBoolean(CAN_PLAY_WITHOUT_NET, canPlayWithoutInternet)
        isUnlockedAllLevels = RSharedPreferences.getInstance().getBoolean(IS_UNLOCKED_ALL_LEVELS, isUnlockedAllLevels)
        ProfileManager.hintsForWatchAd = RSharedPreferences.getInstance().getInt(HINTS_WATCH_AD, ProfileManager.hintsForWatchAd)
        ProfileManager.hintsForAdPromotion = RSharedPreferences.getInstance().getInt(HINTS_WATCH_AD_PROMO, ProfileManager.hintsForAdPromotion)
        ProfileManager.hintsForShare = RSharedPreferences.getInstance().getInt(HINTS_SHARE, ProfileManager.hintsForShare)
    }

    /**
     * On the first call the stored timestamp is 0, so the current time is saved and the result is
     * 0 days.
     */
    private fun updateDaysFromFirstLaunch() {
        var firstLaunchTimestamp = RSharedPreferences.getInstance().getLong(FIRST_LAUNCH_TIMESTAMP, 0)
        if (firstLaunchTimestamp == 0L) {
            firstLaunchTimestamp = System.currentTimeMillis()
            RSharedPreferences.getInstance().setLong(FIRST_LAUNCH_TIMESTAMP, firstLaunchTimestamp)
        }
        // Integer division truncates: a first launch 36 hours ago gives 36 / 24 = 1.
        daysFromFirstLaunch = try {
            ((System.currentTimeMillis() - firstLaunchTimestamp) / (1000L * 60 * 60 * 24)).toInt()
        } catch (throwable: Throwable) {
            0
        }
    }

    /**
     * Only reads the stored value; updateNotificationHour must be called to change it.
     */
    fun getNotificationHour(): Int {
        return RSharedPreferences.getInstance().getInt(NOTIFICATION_HOUR, 18)
    }

    // Stores the current hour, kept between 12 and 20 o'clock at the edges of the day
    fun updateNotificationHour() {
        // Traced through the when: hours 0 to 10 become 12, 22 and 23 become 20, and 11 through 21
        // are stored unchanged. For example, 9 stores 12, 21 stores 21 and 23 stores 20.
        var hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        when {
            hour <= 10 -> hour = 12
            hour >= 22 -> hour = 20
        }
        RSharedPreferences.getInstance().setInt(NOTIFICATION_HOUR, hour)
    }

    /**
     * May be called on every launch; values only change after a fetch completes successfully.
     */
    fun fetchRemoteConfig(activity: Activity) {
        println("Android: fetchRemoteConfig AIPersistentData")
        val remoteConfig = Firebase.remoteConfig
        // The empty builder keeps the library's default fetch settings.
        remoteConfig.setConfigSettingsAsync(
            remoteConfigSettings { }
        )
        // Because the defaults are the current in-memory values, a parameter the server does not
        // define comes back from getLong or getBoolean as that same value. Such a parameter is
        // then written back unchanged.
        val defaults: MutableMap<String, Any> = HashMap()
        defaults[HINTS_WATCH_AD] = ProfileManager.hintsForWatchAd
        defaults[HINTS_WATCH_AD_PROMO] = ProfileManager.hintsForAdPromotion
        defaults[HINTS_SHARE] = ProfileManager.hintsForShare
        defaults[IS_UNLOCKED_ALL_LEVELS] = isUnlockedAllLevels
        defaults[CAN_PLAY_WITHOUT_NET] = canPlayWithoutInternet
        defaults[AD_NEXT_DAYS_NEXT_AD_MIN_LEVELS_ACTIONS] = notFirstDayNextAdsMinLevelsActions
        defaults[AD_NEXT_DAYS_1_AD_MIN_LEVELS_ACTIONS] = notFirstDayFirstAdMinLevelsActions
        defaults[AD_FIRST_DAY_NEXT_ADS_MIN_LEVELS_ACTIONS] = firstDayNextAdsMinLevelsActions
        defaults[AD_FIRST_DAY_1_AD_MIN_LEVELS_ACTIONS] = firstDayFirstAdMinLevelsActions
        defaults[NOT_FIRST_DAY_NEXT_AD_MIN_TIME] = notFirstDayNextAd_minTime
        defaults[NOT_FIRST_DAY_FIRST_AD_MIN_TIME] = notFirstDayFirstAd_minTime
        defaults[FIRST_DAY_NEXT_AD_MIN_TIME] = firstDayNextAd_minTime
        defaults[FIRST_DAY_FIRST_AD_MIN_TIME] = firstDayFirstAd_minTime

        // The starting-hint default is offered only until the first successful fetch, matching the
        // one-time read below.
        if (fetchedRemoteFirstTime.not()) {
            defaults[DEFAULT_STARTING_KEYS] = ProfileManager.hintsForDefaultStart
        }

        remoteConfig.setDefaultsAsync(defaults)
        // The listener is tied to the activity, so the callback is dropped if that activity stops
        // before the fetch completes.
        remoteConfig.fetchAndActivate().addOnCompleteListener(activity) { task ->
            if (task.isSuccessful) {
                RSharedPreferences.getInstance().setInt(FIRST_DAY_FIRST_AD_MIN_TIME, remoteConfig.getLong(FIRST_DAY_FIRST_AD_MIN_TIME).toInt())
                RSharedPreferences.getInstance().setInt(FIRST_DAY_NEXT_AD_MIN_TIME, remoteConfig.getLong(FIRST_DAY_NEXT_AD_MIN_TIME).toInt())

                RSharedPreferences.getInstance().setInt(NOT_FIRST_DAY_FIRST_AD_MIN_TIME, remoteConfig.getLong(NOT_FIRST_DAY_FIRST_AD_MIN_TIME).toInt())
                RSharedPreferences.getInstance().setInt(NOT_FIRST_DAY_NEXT_AD_MIN_TIME, remoteConfig.getLong(NOT_FIRST_DAY_NEXT_AD_MIN_TIME).toInt())

                RSharedPreferences.getInstance().setInt(AD_FIRST_DAY_1_AD_MIN_LEVELS_ACTIONS, remoteConfig.getLong(AD_FIRST_DAY_1_AD_MIN_LEVELS_ACTIONS).toInt())
                RSharedPreferences.getInstance().setInt(AD_FIRST_DAY_NEXT_ADS_MIN_LEVELS_ACTIONS, remoteConfig.getLong(AD_FIRST_DAY_NEXT_ADS_MIN_LEVELS_ACTIONS).toInt())

                RSharedPreferences.getInstance().setInt(AD_NEXT_DAYS_1_AD_MIN_LEVELS_ACTIONS, remoteConfig.getLong(AD_NEXT_DAYS_1_AD_MIN_LEVELS_ACTIONS).toInt())
                RSharedPreferences.getInstance().setInt(AD_NEXT_DAYS_NEXT_AD_MIN_LEVELS_ACTIONS, remoteConfig.getLong(AD_NEXT_DAYS_NEXT_AD_MIN_LEVELS_ACTIONS).toInt())

                RSharedPreferences.getInstance().setBoolean(CAN_PLAY_WITHOUT_NET, remoteConfig.getBoolean(CAN_PLAY_WITHOUT_NET))
                RSharedPreferences.getInstance().setBoolean(IS_UNLOCKED_ALL_LEVELS, remoteConfig.getBoolean(IS_UNLOCKED_ALL_LEVELS))

                RSharedPreferences.getInstance().setInt(HINTS_WATCH_AD, remoteConfig.getLong(HINTS_WATCH_AD).toInt())
                RSharedPreferences.getInstance().setInt(HINTS_WATCH_AD_PROMO, remoteConfig.getLong(HINTS_WATCH_AD_PROMO).toInt())
                RSharedPreferences.getInstance().setInt(HINTS_SHARE, remoteConfig.getLong(HINTS_SHARE).toInt())

                // Runs once: setting the flag persists it, so later fetches skip the starting-hint
                // update. The UI refresh is skipped when MainActivity.mainActivity is null.
                if (fetchedRemoteFirstTime.not()) {
                    fetchedRemoteFirstTime = true
                    ProfileManager.hintsForDefaultStart = remoteConfig.getLong(DEFAULT_STARTING_KEYS).toInt()
                    MainActivity.mainActivity?.updateDefaultHints()
                }
                // Reloads from the preferences just written, so the fields and ProfileManager hint
                // counts match the fetched values without a restart.
                loadRemoteValuesFromPrefs()
            }
        }
    }
}
