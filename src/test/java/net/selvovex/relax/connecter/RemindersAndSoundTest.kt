/*
 * Drives the app under Robolectric to check its reminder alarms and their notification, the
 * background music service, and the sound effects and vibration played through MediaDataStore.
 * setUp clears the stored-value singleton, ProfileManager's caches, GamesStandIn and AdsStandIn
 * before each test, and tearDown finishes whatever activity TestApp launched. The music test
 * builds BackgroundMusicService by hand and feeds it the app's start intents through deliver,
 * watching the newest MediaPlayer that the create listener records. Effect checks read the sound
 * pool that sounds() pulls out of MediaDataStore by reflection. Vibration checks read the shadow
 * vibrator's last pattern.
 */
package net.selvovex.relax.connecter

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Vibrator
import android.view.View
import androidx.gridlayout.widget.GridLayout
import com.google.android.gms.ads.AdsStandIn
import com.google.android.gms.games.GamesStandIn
import net.selvovex.relax.connecter.data.bus.AdsBus
import net.selvovex.relax.connecter.data.bus.RxBus
import net.selvovex.relax.connecter.data.media.BackgroundMusicService
import net.selvovex.relax.connecter.data.media.MediaDataStore
import net.selvovex.relax.connecter.data.media.NewSoundManager
import net.selvovex.relax.connecter.data.repository.ProfileManager
import net.selvovex.relax.connecter.view.MainActivity
import net.selvovex.relax.connecter.view.utils.RClickUtils
import net.selvovex.relax.connecter.view.utils.RSharedPreferences
import net.selvovex.relax.connecter.view.views.ConnectView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State.END
import org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED
import org.robolectric.shadows.ShadowMediaPlayer.State.STARTED
import org.robolectric.shadows.ShadowSoundPool
import org.robolectric.shadows.ShadowVibrator
import java.util.Calendar
import java.util.concurrent.CopyOnWriteArrayList

/** Reminders, background music, sound effects and vibration, each test on a fresh install. */
@RunWith(RobolectricTestRunner::class)
class RemindersAndSoundTest {
    /**
     * Read on each use, so every test gets the application context of its own run.
     */
    private val app get() = MainApplication.getAppContext()!!
    /**
     * The three effects that sounds() preloads and that the effects test checks were never played.
     */
    private val effects = listOf(R.raw.click, R.raw.rotate, R.raw.level_success_1)
    /**
     * Every player the music service creates, in creation order, so players.last() is the current
     * one.
     */
    private val players = CopyOnWriteArrayList<MediaPlayer>()

    @Before
    fun setUp() {
        // Nulls the cached RSharedPreferences instance by reflection, so the next access builds it
        // again from this test's empty storage.
        RSharedPreferences::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Nulls every static ProfileManager field whose name starts with "cache", so settings such
        // as sound and vibration are read again and not kept from an earlier test.
        ProfileManager::class.java.declaredFields.filter { it.name.startsWith("cache") }
            .forEach { it.isAccessible = true; it.set(null, null) }
        GamesStandIn.reset()
        AdsStandIn.reset()
        // MediaDataStore is a process-wide singleton; a forcePlay left true by the effects test
        // would let sounds play in silent mode in the next test.
        MediaDataStore.getInstance().forcePlay = false
    }

    @After
    fun tearDown() {
        // The null-safe chain lets tests that never launch an activity, such as the effects test,
        // pass through tearDown.
        TestApp.controller?.pause()?.stop()?.destroy()
        TestApp.controller = null
    }

    @Test
    fun startSchedulesRemindersWhoseAlarmPostsANotificationThatOpensTheApp() {
        // The reminder times are computed just before and just after launch, because the app
        // schedules them at some instant in between.
        val early = reminderTimes(System.currentTimeMillis())
        val a = TestApp.launch(true)
        val late = reminderTimes(System.currentTimeMillis())
        val alarmManager = shadowOf(app.getSystemService(AlarmManager::class.java))
        val alarms = alarmManager.scheduledAlarms.sortedBy { it.triggerAtTime }
        // After sorting by trigger time, the alarms must carry the ids 0 to 4 in the same order as
        // the five reminder days.
        assertEquals((0..4).toList(), alarms.map { shadowOf(it.operation).savedIntent.getIntExtra("notification_id", -1) })
        alarms.forEachIndexed { i, alarm ->
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
            // min and max allow for the two bracketing times crossing an hour, where the clamped
            // hour could differ between them.
            assertTrue(alarm.triggerAtTime in minOf(early[i], late[i])..maxOf(early[i], late[i]))
        }

        // Firing the earliest alarm (id 0) should post the notification that the following lines
        // inspect.
        alarmManager.fireAlarm(alarms[0])
        TestApp.settle(100)
        val notifications = app.getSystemService(NotificationManager::class.java)
        val n = shadowOf(notifications).getNotification(0)
        assertEquals(app.getString(R.string.notification_channel_others), notifications.getNotificationChannel(n.channelId).name)
        assertEquals(app.getString(R.string.notification_title_1), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(app.getString(R.string.notification_tap_to_play), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(app.getString(R.string.play), n.actions.single().title.toString())

        n.contentIntent.send()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        // The flag must be absent, so opening the app from the notification does not wipe the task
        // that is already running.
        assertEquals(0, open.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        TestApp.controller!!.newIntent(open) // the running (single top) app gets it
        // settle polls until the analytics log under tag "FA" shows notification_opened, or until
        // 10 s pass. The assert after it fails if that never happens.
        TestApp.settle { ShadowLog.getLogsForTag("FA").any { "notification_opened" in it.msg } }
        assertTrue(ShadowLog.getLogsForTag("FA").any { "notification_opened" in it.msg })
        assertEquals(R.id.homeFragment, TestApp.nav(a).currentDestination?.id)
    }

    @Test
    fun backgroundMusicPlaysInForegroundPausesForBackgroundAndAdsStopsWhenTurnedOff() {
        // Gives every data source a 600 000 ms length and no preparation delay, so the shadow
        // player can prepare whatever the service loads.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600_000, 0) }
        ShadowMediaPlayer.setCreateListener { p, _ -> players += p }
        val a = TestApp.launch(true)
        // Robolectric does not run started services by itself, so this controller receives the
        // intents that deliver() drains from the app.
        val service = Robolectric.buildService(BackgroundMusicService::class.java).create()
        deliver(service, STARTED)
        assertEquals(R.raw.background_music, shadowOf(players.last()).sourceResId)

        TestApp.controller!!.pause().stop()
        // 300 ms in the background: no service command yet. By 700 ms the pause has been sent, so
        // the delay lies between the two.
        TestApp.settle(300)
        assertNull(shadowOf(app).peekNextStartedService()) // not yet: only shortly after
        TestApp.settle(400)
        deliver(service, PAUSED)
        TestApp.controller!!.start().resume()
        deliver(service, STARTED)

        // An interstitial ad opening on the bus must pause the music, and its closing must start
        // it again.
        RxBus.publish(AdsBus.InterstitialOpened())
        deliver(service, PAUSED)
        RxBus.publish(AdsBus.InterstitialClosed())
        deliver(service, STARTED)

        repeat(2) { // Home's sound button: music only, then effects only
            // Resets RClickUtils before each click, so the second press is not swallowed as a
            // repeat of the first.
            RClickUtils.resetClick()
            a.findViewById<View>(R.id.sound_imageView).performClick()
        }
        assertEquals(BackgroundMusicService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        service.destroy()
        // Destroying the service leaves its last player in the END state, which means it was
        // released.
        assertEquals(END, shadowOf(players.last()).state)
    }

    @Test
    fun tapsRotationsAndAWonLevelPlayTheirSoundsAndVibrate() {
        val a = TestApp.launch()
        val sounds = sounds()
        // tap() lets 400 ms of looper time pass, so effects and vibration started after the click
        // have run before the checks.
        tap(a.findViewById(R.id.accept_button)) // a tap: click sound, short vibration
        assertTrue(sounds.wasResourcePlayed(R.raw.click))
        assertEquals(listOf(30L), vibrator().pattern.toList())

        TestApp.settle(1500) // the first tutorial level comes in
        val grid = a.findViewById<GridLayout>(R.id.gridLayout)
        val pieces = (0 until grid.childCount).map { grid.getChildAt(it) as ConnectView }
        // Picks a piece not yet showing its correct image, so a tap rotates it without solving the
        // board at once.
        val wrong = pieces.first { !it.isCorrectImage() }
        // Clears the vibration from the first tap, so the next check sees only the rotation's
        // pattern.
        ShadowVibrator.reset()
        tap(wrong)
        assertTrue(sounds.wasResourcePlayed(R.raw.rotate))
        assertEquals(listOf(30L), vibrator().pattern.toList())
        // A single rotation must not win the level.
        assertFalse(sounds.wasResourcePlayed(R.raw.level_success_1))

        // Up to four taps per piece, stopping once it is correct, walk each piece through every
        // orientation. After the last piece the board is solved.
        for (piece in pieces) repeat(4) { if (!piece.isCorrectImage()) tap(piece) }
        assertTrue(sounds.wasResourcePlayed(R.raw.level_success_1))
        // The win pattern starts with a 0 ms delay, then alternates 100, 50, 100, 50, 150 ms.
        assertEquals(listOf(0L, 100, 50, 100, 50, 150), vibrator().pattern.toList())
    }

    @Test
    fun effectsAndVibrationFollowTheirSettingsAndTheRingerMode() {
        // No activity is launched here; MediaDataStore is driven directly with the test
        // application's context.
        val m = MediaDataStore.getInstance()
        val sounds = sounds()
        m.playWrongMusic() // a failure only vibrates, long
        assertEquals(listOf(0L, 1000), vibrator().pattern.toList())
        assertTrue(effects.none { sounds.wasResourcePlayed(it) })

        // With sound off, a click still vibrates its 30 ms but plays nothing.
        ProfileManager.isSoundEnabled = false
        m.playClickMusic()
        assertFalse(sounds.wasResourcePlayed(R.raw.click))
        assertEquals(listOf(30L), vibrator().pattern.toList())

        ProfileManager.isSoundEnabled = true
        // With vibration off, the success sound still plays; the vibrator is reset first so an
        // earlier pattern cannot count.
        ProfileManager.isVibrationEnabled = false
        ShadowVibrator.reset()
        m.playSuccessMusic()
        assertTrue(sounds.wasResourcePlayed(R.raw.level_success_1))
        assertFalse(vibrator().isVibrating)

        ProfileManager.isVibrationEnabled = true
        val audio = app.getSystemService(AudioManager::class.java)
        // Vibrate ringer mode blocks the rotate sound but not the vibration, and it also turns
        // background music off.
        audio.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        m.playRotateSound()
        assertFalse(sounds.wasResourcePlayed(R.raw.rotate))
        assertTrue(vibrator().isVibrating)
        assertFalse(m.isBgMusicEnabled)

        // Silent mode blocks both sound and vibration unless forcePlay is set.
        audio.ringerMode = AudioManager.RINGER_MODE_SILENT
        ShadowVibrator.reset()
        m.playRotateSound()
        assertFalse(sounds.wasResourcePlayed(R.raw.rotate) || vibrator().isVibrating)
        m.forcePlay = true // as the Home sound button sets it
        m.playRotateSound()
        assertTrue(sounds.wasResourcePlayed(R.raw.rotate) && vibrator().isVibrating)
    }

    /** Reminder times for a start at [now]: days +1, +2, +3, +5, +7 at the hour kept between 12 and 20 at the day's edges. */
    private fun reminderTimes(now: Long): List<Long> {
        // Keeps the minutes and seconds of now; only the hour is clamped.
        val c = Calendar.getInstance().apply { timeInMillis = now }
        // Hours 0 to 10 become 12, hours 22 and 23 become 20, and the rest stay. For example, a
        // start at 09:40 gives reminders at 12:40, and one at 23:15 gives 20:15.
        c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY).let { if (it <= 10) 12 else if (it >= 22) 20 else it })
        // Each day is added to a clone of the base time, so the offsets do not build on each
        // other. The results are days 1, 2, 3, 5 and 7 from the start.
        return listOf(1, 2, 3, 5, 7).map { days -> (c.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, days) }.timeInMillis }
    }

    /** Runs the started intents through the service, as the system does, until the player is in [state]. */
    private fun deliver(service: ServiceController<BackgroundMusicService>, state: ShadowMediaPlayer.State) {
        // Hands every queued start intent to onStartCommand with flags 0 and start id 1; the elvis
        // break ends the loop when the queue is empty. It then checks the newest player's state.
        val reached = {
            while (true) service.get().onStartCommand(shadowOf(app).nextStartedService ?: break, 0, 1)
            players.lastOrNull()?.let { shadowOf(it).state } == state
        }
        TestApp.settle(reached)
        // settle gives up silently after 10 s, so this assert reports a state that was never
        // reached.
        assertTrue(reached())
    }

    /** The effects' sound pool with every effect already loaded (its first play loads it). */
    private fun sounds(): ShadowSoundPool {
        // Reaches the private NewSoundManager inside the MediaDataStore singleton by reflection.
        val manager = MediaDataStore::class.java.getDeclaredField("newSoundManager").apply { isAccessible = true }
            .get(MediaDataStore.getInstance()) as NewSoundManager
        val pool = shadowOf(NewSoundManager::class.java.getDeclaredField("mSoundPool").apply { isAccessible = true }
            .get(manager) as SoundPool)
        // Loads each effect not yet loaded and has the shadow pool report it loaded. Without this,
        // the first play would only start the load and wasResourcePlayed would stay false.
        for (id in effects) if (!manager.isSoundLoaded(id)) manager.load(id).also { pool.notifyResourceLoaded(id, true) }
        // Clears the play history, including plays made while loading, so checks see only sounds
        // played after this call.
        pool.clearPlayed()
        return pool
    }

    private fun vibrator() = shadowOf(app.getSystemService(Vibrator::class.java))

    /**
     * Clears the click state before each click so quick taps in a row all register.
     */
    private fun tap(view: View) {
        RClickUtils.resetClick()
        view.performClick()
        TestApp.settle(400)
    }
}
