/*
 * Keeps the player's profile flags and counters in RSharedPreferences, each behind a nullable
 * in-memory cache field. A getter loads its key on the first read, while the cache is null, and
 * then answers from the cache. A setter writes both the cache and the stored key. Changing the
 * music flag also starts or stops BackgroundMusicService. Hint amounts are plain in-memory fields,
 * and the default-hints flag is read from storage on every call.
 */
package net.selvovex.relax.connecter.data.repository

import net.selvovex.relax.connecter.MainApplication
import net.selvovex.relax.connecter.data.media.BackgroundMusicService
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.view.utils.RSharedPreferences

object ProfileManager {

    /**
     * These are the preference keys. Renaming a string leaves the value stored under the old key
     * unread.
     */
    private const val IS_PRIVACY_SHOWN = "is_privacy_shown"
    private const val IS_AD_CONSENT_ACCEPTED = "is_ad_consent_accepted"
    private const val SOUND_ENABLED = "sound_enabled"
    private const val MUSIC_ENABLED = "music_enabled"
    private const val VIBRATION_ENABLED = "vibration_enabled"
    private const val NOTIFICATIONS_CONSUMED = "notifications_consumed"
    private const val DEFAULT_HINTS_ADDED = "default_hints_added"
    private const val FIRST_TIME_MULTIPLAYER = "first_time_multiplayer"
    private const val MULTIPLAYER_WINS = "multiplayer_wins"

    fun updateAdConsent() {

    }

    /**
     * The cache is set before storage, so an isAdConsentAccepted call right after returns flag
     * without a storage read.
     */
    fun setAdConsentAccepted(flag: Boolean) {
        cacheIsAdsConsent = flag
        RSharedPreferences.getInstance().setBoolean(IS_AD_CONSENT_ACCEPTED, flag)
        updateAdConsent()
    }

    private var cacheIsAdsConsent: Boolean? = null
    /**
     * With nothing stored, consent counts as accepted, because both the getBoolean default and the
     * elvis fallback are true.
     */
    fun isAdConsentAccepted(): Boolean {
        if(cacheIsAdsConsent == null) cacheIsAdsConsent =
            RSharedPreferences.getInstance().getBoolean(
                IS_AD_CONSENT_ACCEPTED,
                true
            )
        return cacheIsAdsConsent ?: true
    }

    private var cacheIsPrivacyAccepted: Boolean? = null
    /**
     * A missing key reads as false, so privacy counts as not accepted until
     * setPrivacyAccepted(true) runs.
     */
    fun isPrivacyAccepted(): Boolean {
        if(cacheIsPrivacyAccepted == null) cacheIsPrivacyAccepted =
            RSharedPreferences.getInstance().getBoolean(
                IS_PRIVACY_SHOWN,
                false
            )
        return cacheIsPrivacyAccepted ?: false
    }

    fun setPrivacyAccepted(privacyShown: Boolean) {
        RSharedPreferences.getInstance().setBoolean(IS_PRIVACY_SHOWN, privacyShown)
        cacheIsPrivacyAccepted = privacyShown
    }

    private var cacheIsSoundEnabled: Boolean? = null
    /**
     * Defaults to true. Once cached, the value is kept for the rest of the process, so other code
     * writing SOUND_ENABLED directly is not seen here.
     */
    var isSoundEnabled: Boolean
        get() {
        if(cacheIsSoundEnabled == null) cacheIsSoundEnabled =
            RSharedPreferences.getInstance().getBoolean(
                SOUND_ENABLED,
                true
            )
        return cacheIsSoundEnabled!!
    }

        set(flag) {
        cacheIsSoundEnabled = flag
        RSharedPreferences.getInstance().setBoolean(SOUND_ENABLED, flag)
    }

    private var cacheIsBgMusicEnabled: Boolean? = null
    var isBgMusicEnabled: Boolean
        get() {
        if(cacheIsBgMusicEnabled == null) cacheIsBgMusicEnabled =
            RSharedPreferences.getInstance().getBoolean(
                MUSIC_ENABLED,
                true
            )
        return cacheIsBgMusicEnabled!!
    }

        set(bgMusicEnabled) {
        cacheIsBgMusicEnabled = bgMusicEnabled
        RSharedPreferences.getInstance().setBoolean(MUSIC_ENABLED, bgMusicEnabled)
        // Enabling plays music only if MediaDataStore's own isBgMusicEnabled is also true.
        // Disabling always stops the service. Both branches throw if MainApplication.appContext is
        // null.
        if (bgMusicEnabled) {
            if (MediaDataStore.getInstance().isBgMusicEnabled) BackgroundMusicService.play(MainApplication.appContext!!)
        } else BackgroundMusicService.stop(MainApplication.appContext!!)
    }

    private var cacheIsVibrationEnabled: Boolean? = null
    var isVibrationEnabled: Boolean
        get() {
        if(cacheIsVibrationEnabled == null) cacheIsVibrationEnabled =
            RSharedPreferences.getInstance().getBoolean(
                VIBRATION_ENABLED,
                true
            )
        return cacheIsVibrationEnabled!!
    }

        set(flag) {
        cacheIsVibrationEnabled = flag
        RSharedPreferences.getInstance().setBoolean(VIBRATION_ENABLED, flag)
    }

    private var cacheIsNotificationsEnabled: Boolean? = null
    fun isNotificationsEnabled(): Boolean {
        if(cacheIsNotificationsEnabled == null) cacheIsNotificationsEnabled =
            RSharedPreferences.getInstance().getBoolean(
                NOTIFICATIONS_CONSUMED,
                true
            )
        return cacheIsNotificationsEnabled!!
    }

    fun setNotificationsEnabled(notificationsEnabled: Boolean) {
        cacheIsNotificationsEnabled = notificationsEnabled
        RSharedPreferences.getInstance().setBoolean(
            NOTIFICATIONS_CONSUMED,
            notificationsEnabled
        )
    }

    //Hints

    var hintsForWatchAd = 2
    /**
     * These amounts live only in memory, so changes revert to the literals on process restart.
     */
    var hintsForAdPromotion = 5
    var hintsForShare = 6
    /**
     * ProfileRepo.getHints and the hints LiveData fall back to this value when nothing is stored.
     */
    var hintsForDefaultStart = 2

    /**
     * This is false until updateDefaultHintsAdded runs, and then it stays true, since nothing here
     * clears it.
     */
    fun isDefaultHintsAdded(): Boolean {
        return RSharedPreferences.getInstance().getBoolean(DEFAULT_HINTS_ADDED, false)
    }

    fun updateDefaultHintsAdded() {
        return RSharedPreferences.getInstance().setBoolean(DEFAULT_HINTS_ADDED, true)
    }

    //Multiplayer

    private var cacheFirstTimeMultiplayer: Boolean? = null
    var isFirstTimeMultiplayer: Boolean
        get() {
        if(cacheFirstTimeMultiplayer == null) cacheFirstTimeMultiplayer =
            RSharedPreferences.getInstance().getBoolean(
                FIRST_TIME_MULTIPLAYER,
                true
            )
        return cacheFirstTimeMultiplayer ?: true
    }

        set(value) {
        RSharedPreferences.getInstance().setBoolean(FIRST_TIME_MULTIPLAYER, value)
        cacheFirstTimeMultiplayer = value
    }

    private var cacheMultiplayerWins: Int? = null
    /**
     * For example, with nothing stored, multiplayerWins += 1 reads 0, then stores 1 both in
     * preferences and in the cache.
     */
    var multiplayerWins: Int
        get() {
        if(cacheMultiplayerWins == null) cacheMultiplayerWins =
            RSharedPreferences.getInstance().getInt(
                MULTIPLAYER_WINS,
                0
            )
        return cacheMultiplayerWins ?: 0
    }

        set(value) {
        RSharedPreferences.getInstance().setInt(MULTIPLAYER_WINS, value)
        cacheMultiplayerWins = value
    }

}
