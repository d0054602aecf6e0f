/*
 * Sends Firebase Analytics events for player actions such as category choice, level milestones,
 * hints, promos, rate prompts, screen visits, multiplayer rooms and opened notifications. Each
 * public push method returns at once when isDebug is true. Otherwise it wraps its work in a
 * Completable that runs on an RxJava io thread, builds a Bundle, logs it and catches any Throwable
 * into RLogger, so callers never wait and never see an error. Most bundles carry the launch count
 * and install days read from AIManager, plus the current HH:mm time under "start_date". The
 * first-category flag and the infinity level counter persist in RSharedPreferences across
 * launches, while relax milestones come from the database count.
 */
package net.selvovex.relax.connecter.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import net.selvovex.relax.connecter.MainApplication
import net.selvovex.relax.connecter.ai.AIManager
import net.selvovex.relax.connecter.data.repository.DatabaseRepo
import net.selvovex.relax.connecter.data.repository.SingletonNoParamsHolder
import net.selvovex.relax.connecter.view.utils.Levels
import net.selvovex.relax.connecter.view.utils.RLogger
import net.selvovex.relax.connecter.view.utils.RSharedPreferences
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Only the companion's factory lambda calls the private constructor, so code reaches the manager
 * through SingletonNoParamsHolder. KoinComponent is what lets databaseRepo use by inject().
 */
class AnalyticsManager private constructor() : KoinComponent {

    /**
     * Runs when the instance is constructed. The !! throws NullPointerException if
     * MainApplication.appContext is still null at that point, so the manager must not be first
     * touched before that context is set.
     */
    private val mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainApplication.appContext!!)
    private val TAG = "AnalyticsData Android:"
    /**
     * When true, every push method, including pushUpAnalytic, returns before scheduling any work.
     * refreshLevelsCount does not check it.
     */
    private var isDebug = false
    /**
     * 24-hour hour and minute, so 9:05 pm formats as "21:05". Locale.US keeps ASCII digits
     * whatever the device language is. The instance is shared by tasks on several io threads, and
     * SimpleDateFormat is not thread-safe, hence the synchronized block in currentDateFormatted.
     */
    private val dateFormat = SimpleDateFormat("HH:mm", Locale.US)
    /**
     * Hour only, for example "21". It is guarded the same way in currentDateFormattedOnlyHour.
     */
    private val dateFormatOnlyHour = SimpleDateFormat("HH", Locale.US)
    /**
     * First access resolves it from Koin. That access happens on an io thread in
     * pushNewRelaxSuccess, or on the calling thread in refreshLevelsCount, whichever runs first.
     */
    private val databaseRepo: DatabaseRepo by inject()

    /**
     * Logs a single first-category event for as long as the stored FIRST_CATEGORY flag survives in
     * RSharedPreferences. isRelax picks the relax or the infinity event name and defaults to
     * relax.
     */
    fun pushCategoryClicked(isRelax: Boolean = true) {
        if (isDebug) return

        // This is the pattern every push method follows. subscribeOn(io) runs the callable on an
        // io thread, observeOn(io) keeps completion there too, and subscribe({}, {}) ignores both
        // outcomes. The Disposable is dropped, so the call returns immediately and the caller has
        // no handle to cancel it. Completable.fromCallable ignores the Boolean the lambda returns.
        Completable.fromCallable {
            try {
                // Once the flag is true the task ends here, so later clicks log nothing.
                if (RSharedPreferences.getInstance().getBoolean(FIRST_CATEGORY, false)) return@fromCallable true
                RSharedPreferences.getInstance().setBoolean(FIRST_CATEGORY, false)

                val bundle = Bundle()
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(if (isRelax) FIRST_CATEGORY_RELAX else FIRST_CATEGORY_INFINITY, bundle)

                // The flag is set only after logEvent returns. If anything above throws, the catch
                // skips this line, the flag stays false, and the next call tries again.
                RSharedPreferences.getInstance().setBoolean(FIRST_CATEGORY, true)
            } catch (e: Throwable) {
                // Catching Throwable keeps the Completable from failing, so errors from this block
                // never reach the empty error handler passed to subscribe.
                RLogger.e(TAG, "pushCategoryClicked " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Logs a relax milestone event only when the database total of completed levels is exactly 1,
     * 5, 10, 25, 50, 100, 200 or Levels.TOTAL_LEVELS. Any other count logs nothing.
     */
    fun pushNewRelaxSuccess() {
        if (isDebug) return

        Completable.fromCallable {
            try {
                // Read when the io task runs rather than when the method is called, so the count
                // reflects whatever the database holds at that moment.
                val levelsCount = databaseRepo.getCountCompletedAllLevels()
                // Nothing records which milestones were already sent, so two calls that both see a
                // count of 10 each log the event.
                if (levelsCount == 1 || levelsCount == 5 || levelsCount == 10 || levelsCount == 25 || levelsCount == 50 || levelsCount == 100 || levelsCount == 200 || levelsCount == Levels.TOTAL_LEVELS) {
                    val bundle = Bundle()
                    bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                    bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                    bundle.putString("start_date", currentDateFormatted)
                    // The count becomes part of the event name: a count of 25 logs
                    // "levels_completed_relax_25".
                    mFirebaseAnalytics.logEvent(RELAX_LEVELS_COMPLETED + levelsCount, bundle)
                }
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushNewRelaxSuccess " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    fun pushNoInternetConnection() {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(NO_INTERNET_CONNECTION, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushNoInternetConnection " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Counts infinity completions itself instead of asking the database. Each call adds one to a
     * number kept in RSharedPreferences and logs when the new total hits the same milestone list
     * used for relax levels.
     */
    fun pushNewInfinitySuccess() {
        if (isDebug) return

        Completable.fromCallable {
            try {
                // A missing key reads as 0, so the very first call yields 1 and logs the 1
                // milestone. A stored 4 becomes 5 and logs "levels_completed_infinity_5".
                val levelsCount = RSharedPreferences.getInstance().getInt(INFINITY_LEVELS_COMPLETED, 0) + 1
                // Stored before the milestone check, so the increment persists even if building or
                // logging the event then throws.
                RSharedPreferences.getInstance().setInt(INFINITY_LEVELS_COMPLETED, levelsCount)
                if (levelsCount == 1 || levelsCount == 5 || levelsCount == 10 || levelsCount == 25 || levelsCount == 50 || levelsCount == 100 || levelsCount == 200 || levelsCount == Levels.TOTAL_LEVELS) {
                    val bundle = Bundle()
                    bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                    bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                    bundle.putString("start_date", currentDateFormatted)
                    mFirebaseAnalytics.logEvent(INFINITY_LEVELS_COMPLETED + levelsCount, bundle)
                }
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushNewInfinitySuccess " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * levelNumber may be null. Bundle.putString accepts a null value, so the event is still logged
     * in that case.
     */
    fun pushNewHintUsed(levelNumber: String?) {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putString(LEVEL_NUMBER_FIELD, levelNumber)
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(LEVEL_HINT_USED_ACTION, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushNewHintUsed " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Logs the save-me event with only the shared context fields; no level or count is attached.
     */
    fun pushSaveMeUsed() {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(LEVEL_SAVE_ME_USED, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushSaveMeUsed " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * levelNumber goes into the bundle as an Int, under the same key that pushNewHintUsed fills
     * with a String, so the two events report that field with different types.
     */
    fun pushNewLevelShared(levelNumber: Int) {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putInt(LEVEL_NUMBER_FIELD, levelNumber)
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(LEVEL_SHARED_ACTION, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushNewLevelShared " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Logs the accepted side of the rewarded promo. Its error log text reads
     * pushRewardedPromoWatched rather than this method's name, which matters when searching logs.
     */
    fun pushAcceptedRewardedPromo() {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(REWARDED_PROMO_ACCEPTED, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushRewardedPromoWatched " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Logs the asked side of the rewarded promo. Errors are logged under the text
     * pushRewardedPromoShown.
     */
    fun pushAskedRewardedPromo() {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(REWARDED_PROMO_ASKED, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushRewardedPromoShown " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }


    /**
     * Records that the remove-ads offer was presented, with the shared context fields only.
     */
    fun pushAskRemoveAds() {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(ASKED_REMOVE_ADS, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushAskRemoveAds " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Records the tap through to the shop from the remove-ads offer. It is logged independently of
     * pushAskRemoveAds, so nothing links the two events beyond timing and the shared fields.
     */
    fun pushAskRemoveAdsTapedShop() {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(TAPPED_SHOP_REMOVE_ADS, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushAskRemoveAdsTapedShop " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Records that the rate prompt was shown, with no answer attached.
     */
    fun pushAskRateUs() {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(ASKED_RATE_US, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushAskRateUs " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Records a positive answer to the rate prompt, under the rate_us_accepted name held in
     * TAPPED_YES_RATE_US.
     */
    fun pushAcceptedRateUs() {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(TAPPED_YES_RATE_US, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushAcceptedRateUs " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * This and the pushUp methods below only map a fixed event name onto pushUpAnalytic, which
     * does the isDebug check and the scheduling.
     */
    fun pushUpRelax() {
        pushUpAnalytic(UP_RELAX)
    }

    fun pushUpRelaxSelectLevel() {
        pushUpAnalytic(UP_RELAX_SELECT_LEVEL)
    }

    fun pushUpRelaxPlay() {
        pushUpAnalytic(UP_RELAX_PLAY)
    }

    fun pushUpInfinity() {
        pushUpAnalytic(UP_INFINITY)
    }

    fun pushUpInfinityPlay() {
        pushUpAnalytic(UP_INFINITY_PLAY)
    }

    fun pushUpMultiplayer() {
        pushUpAnalytic(UP_MULTIPLAYER)
    }

    fun pushUpThemes() {
        pushUpAnalytic(UP_THEMES)
    }

    /**
     * The level id itself becomes the event name with no prefix. Each distinct id therefore
     * produces its own event, and the id must already be a name Firebase will accept.
     */
    fun pushRelaxLevelStarted(levelId: String) {
        pushUpAnalytic(levelId)
    }

    /**
     * Same path as pushRelaxLevelStarted. Nothing in the name marks the mode, so relax and
     * infinity ids must differ for the two to be told apart in reports.
     */
    fun pushInfinityLevelStarted(levelId: String) {
        pushUpAnalytic(levelId)
    }

    /**
     * Shared body for the screen and level-start events. The id is logged verbatim as the event
     * name, with the usual three context fields.
     */
    private fun pushUpAnalytic(id: String) {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(id, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushUpAnalytic " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Logs the start of the 24-hour shop promo. The bundle records only the hour and minute it
     * started, not the date or an end time.
     */
    fun push24HPromoStarted() {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(PROMO_24H_STARTED, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "push24HPromoStarted " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Unlike most events, the privacy pair carries only start_date and never calls AIManager, so
     * it does not depend on launch or install-day data.
     */
    fun pushPrivacyShown() {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(UP_PRIVACY_SHOWN, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushPrivacyShown " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Same shape as pushPrivacyShown, logged under the accepted name.
     */
    fun pushPrivacyAccepted() {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(UP_PRIVACY_ACCEPTED, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushPrivacyAccepted " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Logs that the share-for-reward offer was shown, with the shared context fields.
     */
    fun pushShareRewardShown() {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(SHARE_REWARD_SHOWN, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushShareRewardShown " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * app defaults to null, and putString still stores the key when the value is null. When given,
     * its text is sent under the SHARE_REWARD_REWARDED_APP key.
     */
    fun pushShareRewardRewarded(app: String? = null) {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                bundle.putString(SHARE_REWARD_REWARDED_APP, app)
                mFirebaseAnalytics.logEvent(SHARE_REWARD_REWARDED, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushShareRewardRewarded " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * The skin number is appended to the event name rather than put in the bundle, so skin 3 logs
     * "skin_changed_3".
     */
    fun pushSkinChanged(skin: Int) {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(SKIN_CHANGED + skin, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushSkinChanged " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * The multiplayer room methods from here on share one body shape; only the event name differs.
     */
    fun pushShareMultiplayerRoom() {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(SHARED_MULTIPLAYER_ROOM, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushShareMultiplayerRoom " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Its error log text is pushShareMultiplayerRoom. The private-room, joined-room and rematch
     * methods use that same text, so a failure log alone does not tell them apart.
     */
    fun pushCreatedMultiplayerRoom() {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(CREATED_MULTIPLAYER_ROOM, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushShareMultiplayerRoom " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Private-room creation is logged under its own event name rather than as a parameter on
     * created_multiplayer_room.
     */
    fun pushCreatedMultiplayerPrivateRoom() {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(CREATED_MULTIPLAYER_PRIVATE_ROOM, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushShareMultiplayerRoom " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Logs a room join with no parameter that tells a public room from a private one.
     */
    fun pushJoinedMultiplayerRoom() {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(JOINED_MULTIPLAYER_ROOM, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushShareMultiplayerRoom " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Logs a rematch request; nothing in the bundle identifies the room or the opponent.
     */
    fun pushRematchMultiplayerRequested() {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                bundle.putInt(LAUNCHES_FIELD, AIManager.getInstance().totalLaunches)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(REMATCH_REQUESTED, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushShareMultiplayerRoom " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * Logs a notification open with whatever the notification supplied. Unlike most events it
     * omits app_launches and keeps only install_days and start_date as context.
     */
    fun pushNotificationOpened(notificationId: String?, notificationTitle: String?, notificationContent: String?, notificationExtra: String?) {
        if (isDebug) return

        Completable.fromCallable {
            try {
                val bundle = Bundle()
                // Id and extra are added only when non-null, so a missing value leaves its key out
                // of the bundle entirely.
                if (notificationId != null) bundle.putString(NOTIFICATION_ID_FIELD, notificationId)
                if (notificationExtra != null) bundle.putString(NOTIFICATION_EXTRA, notificationExtra)
                // Title and content are joined with a newline when at least one is present. Kotlin
                // turns a null side into the text "null", so title "Hi" with no content sends
                // "Hi", a newline, then "null".
                if (notificationTitle != null || notificationContent != null) bundle.putString(NOTIFICATION_TEXT, notificationTitle + "\n" + notificationContent)
                bundle.putInt(INSTALL_DAYS_FIELD, AIManager.getInstance().installDays)
                bundle.putString("start_date", currentDateFormatted)
                mFirebaseAnalytics.logEvent(NOTIFICATION_OPENED, bundle)
            } catch (e: Throwable) {
                RLogger.e(TAG, "pushNotificationOpened " + e.message)
            }
            return@fromCallable true
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {})
    }

    /**
     * A fresh Calendar gives the device's current local time on each read. The value is therefore
     * the moment the bundle is built on the io thread, not the moment the push method was called.
     * It holds hour and minute only, with no date part.
     */
    private val currentDateFormatted: String
        get() {
            val calendar = Calendar.getInstance()
            return synchronized(dateFormat) { dateFormat.format(calendar.time) }
        }

    /**
     * Same approach with the hour-only format, giving a two-digit hour such as "07".
     */
    private val currentDateFormattedOnlyHour: String
        get() {
            val calendar = Calendar.getInstance()
            return synchronized(dateFormatOnlyHour) { dateFormatOnlyHour.format(calendar.time) }
        }

    /**
     * Runs synchronously on the calling thread and ignores isDebug. The count it asks for is
     * discarded here, so any lasting effect lies inside DatabaseRepo.
     */
    fun refreshLevelsCount() {
        databaseRepo.getCountCompletedAllLevels()
    }

    /**
     * The factory lambda is the only caller of the private constructor. When it runs and how the
     * instance is kept are up to SingletonNoParamsHolder.
     */
    companion object : SingletonNoParamsHolder<AnalyticsManager>({ AnalyticsManager() }) {

        //General analytics
        private const val UP_PRIVACY_SHOWN = "up_privacy_shown"
        // Values in this companion are the exact strings sent to Firebase or stored in
        // preferences. Changing one logs or stores under a new name, separate from data already
        // recorded.
        private const val UP_PRIVACY_ACCEPTED = "up_privacy_accepted"
        // Used only as an RSharedPreferences key for the one-time first-category flag, never as an
        // event name.
        private const val FIRST_CATEGORY = "first_category"
        private const val FIRST_CATEGORY_RELAX = "first_category_relax"
        private const val FIRST_CATEGORY_INFINITY = "first_category_infinity"
        private const val NO_INTERNET_CONNECTION = "no_internet_connection"

        //Relax levels analytics
        private const val RELAX_LEVELS_COMPLETED = "levels_completed_relax_"
        // Serves two roles: it is the RSharedPreferences key of the infinity counter and the
        // prefix of its milestone event names. Renaming it therefore also restarts the counter
        // from 0.
        private const val INFINITY_LEVELS_COMPLETED = "levels_completed_infinity_"
        private const val LEVEL_SAVE_ME_USED = "save_me_used"
        private const val LEVEL_HINT_USED_ACTION = "hint_used"
        private const val LEVEL_SHARED_ACTION = "level_shared"

        //Rewarded promo analytics
        private const val REWARDED_PROMO_ACCEPTED = "rewarded_promo_accepted"
        private const val REWARDED_PROMO_ASKED = "rewarded_promo_asked"

        //Share reward analytics
        private const val SHARE_REWARD_SHOWN = "share_reward_shown"
        private const val SHARE_REWARD_REWARDED = "share_reward_rewarded"
        // A bundle key, not an event name; it holds the optional app string in share-reward
        // events.
        private const val SHARE_REWARD_REWARDED_APP = "share_reward_rewarded_app"

        //Skin changed analytics
        private const val SKIN_CHANGED = "skin_changed_"

        //RemoveAds Promo analytics
        private const val ASKED_REMOVE_ADS = "remove_ads_asked"
        private const val TAPPED_SHOP_REMOVE_ADS = "remove_ads_taped_shop"
        private const val PROMO_24H_STARTED = "promo_shop_24h_started"

        //Rate analytics
        private const val ASKED_RATE_US = "rate_us_asked"
        private const val TAPPED_YES_RATE_US = "rate_us_accepted"

        //Up level analytics
        private const val UP_RELAX = "up_relax"
        private const val UP_RELAX_SELECT_LEVEL = "up_select_level"
        private const val UP_RELAX_PLAY = "up_relax_play"
        private const val UP_INFINITY = "up_infinity"
        private const val UP_INFINITY_PLAY = "up_infinity_play"
        private const val UP_MULTIPLAYER = "up_multiplayer"
        private const val UP_THEMES = "up_themes"

        //Multiplayer room analytics
        private const val SHARED_MULTIPLAYER_ROOM = "shared_multiplayer_room"
        private const val CREATED_MULTIPLAYER_ROOM = "created_multiplayer_room"
        private const val CREATED_MULTIPLAYER_PRIVATE_ROOM = "created_multiplayer_private_room"
        private const val JOINED_MULTIPLAYER_ROOM = "joined_multiplayer_room"
        private const val JOINED_MULTIPLAYER_PRIVATE_ROOM = "joined_multiplayer_private_room"
        private const val REMATCH_REQUESTED = "rematch_multiplayer_requested"

        //Notification data
        private const val NOTIFICATION_OPENED = "notification_opened"
        // Parameter keys for pushNotificationOpened. Each is present only when its value, or one
        // of its two values for the text, was supplied.
        private const val NOTIFICATION_ID_FIELD = "notification_ID"
        private const val NOTIFICATION_EXTRA = "notification_extra"
        private const val NOTIFICATION_TEXT = "notification_text"

        //Launches data
        private const val LAUNCHES_FIELD = "app_launches"
        // Together with LAUNCHES_FIELD above, these are the context keys read from AIManager as
        // each bundle is built, so they hold the values current on the io thread at that moment.
        private const val INSTALL_DAYS_FIELD = "install_days"
        private const val LEVEL_NUMBER_FIELD = "level_number"
    }

}
