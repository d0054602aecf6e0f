/*
 * Central point for sound, background music and vibration feedback, shared through a lazily built
 * singleton. Each feedback call first checks the ringer mode through canPlaySound or canVibrate,
 * together with the matching ProfileManager flag. It then plays a short sound through
 * NewSoundManager and vibrates with a pattern chosen for the event. Background music is handed to
 * BackgroundMusicService. The screen size is converted to dp once at construction and answers
 * whether the height reaches 600 or 620 dp.
 */
package net.selvovex.relax.connecter.data.media

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import net.selvovex.relax.connecter.MainApplication
import net.selvovex.relax.connecter.R
import net.selvovex.relax.connecter.data.repository.ProfileManager

class MediaDataStore(private val context: Context) {
    //data fields
    private val audioManager: AudioManager
    /**
     * Patterns used below API 26 and for waveforms: the first value is the delay before starting,
     * then on and off durations alternate, in milliseconds.
     */
    private val VIBRATE_SHORT = longArrayOf(0, 15)

    private val VIBRATE_MEDIUM = longArrayOf(0, 80)

    private val VIBRATE_LONG = longArrayOf(0, 200)
    private val VIBRATE_SUCCESS = longArrayOf(0, 100, 50, 100, 50, 150)
    /**
     * One amplitude per timing entry: the gaps get 0 and each pulse gets 170 out of 255. Success
     * is thus 100 ms on, 50 off, 100 on, 50 off, 150 on.
     */
    private val AMPLITUDE_SUCCESS = intArrayOf(0, 170, 0, 170, 0, 170)
    private val VIBRATE_FAILED = longArrayOf(0, 1000)
    private val AMPLITUDE_FAILED = intArrayOf(0, 100)
    private val VIBRATE_CLICK = longArrayOf(0, 15)

    private val newSoundManager = NewSoundManager(context)
    private var mVibrator: Vibrator? = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    //screen size in dp
    private val width: Float
    private val height: Float

    /**
     * Skips only the ringer-mode checks; the ProfileManager flags still apply.
     */
    var forcePlay: Boolean = false

    val isSoundEnabled: Boolean
        get() = canPlaySound() && ProfileManager.isSoundEnabled

    val isBgMusicEnabled: Boolean
        get() = canPlaySound() && ProfileManager.isBgMusicEnabled

    val isVibrationEnabled: Boolean
        get() = canVibrate() && ProfileManager.isVibrationEnabled

    init {
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val displayMetrics = context.resources.displayMetrics

        // Converts pixels to dp by dividing by densityDpi/160. Example: 2340 px high at 440 dpi
        // gives 2340 / 2.75 ≈ 851 dp, so both height checks return true.
        this.width = displayMetrics.widthPixels / (context.resources.displayMetrics.densityDpi / 160f)
        this.height = displayMetrics.heightPixels / (context.resources.displayMetrics.densityDpi / 160f)

        println("Android: height: $height, $width")
    }


    fun vibrateShort() {
        try {
            if (mVibrator != null && isVibrationEnabled) {
                // API 26 and up use VibrationEffect, which takes an amplitude, here 15 ms at 80.
                // Older versions play the pattern with repeat -1, meaning once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mVibrator?.vibrate(VibrationEffect.createOneShot(15, 80))
                } else {
                    mVibrator?.vibrate(VIBRATE_SHORT, -1)
                }
            }
        } catch (t: Throwable) {
        }

    }

    fun vibrateMedium() {
        try {
            if (mVibrator != null && isVibrationEnabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Without an amplitude array the waveform alternates off and on at default
                    // strength, so this is 80 ms on after no delay.
                    mVibrator?.vibrate(VibrationEffect.createWaveform(VIBRATE_MEDIUM, -1))
                } else {
                    mVibrator?.vibrate(VIBRATE_MEDIUM, -1)
                }
            }
        } catch (t: Throwable) {
        }
    }

    fun vibrateLong() {
        try {
            if (mVibrator != null && isVibrationEnabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mVibrator?.vibrate(VibrationEffect.createWaveform(VIBRATE_LONG, -1))
                } else {
                    mVibrator?.vibrate(VIBRATE_LONG, -1)
                }
            }
        } catch (t: Throwable) {
        }
    }

    fun vibrateSuccess() {
        try {
            if (mVibrator != null && isVibrationEnabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mVibrator?.vibrate(VibrationEffect.createWaveform(VIBRATE_SUCCESS, AMPLITUDE_SUCCESS, -1))
                } else {
                    mVibrator?.vibrate(VIBRATE_SUCCESS, -1)
                }
            }
        } catch (t: Throwable) {
        }
    }

    fun vibrateFailed() {
        try {
            if (mVibrator != null && isVibrationEnabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mVibrator?.vibrate(VibrationEffect.createWaveform(VIBRATE_FAILED, AMPLITUDE_FAILED, -1))
                } else {
                    mVibrator?.vibrate(VIBRATE_FAILED, -1)
                }
            }
        } catch (t: Throwable) {
        }
    }

    fun vibrateClick() {
        try {
            if (mVibrator != null && isVibrationEnabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On newer versions the click lasts 30 ms at amplitude 60, twice the 15 ms
                    // pattern used on older ones.
                    mVibrator?.vibrate(VibrationEffect.createOneShot(30, 60))
                } else {
                    mVibrator?.vibrate(VIBRATE_CLICK, -1)
                }
            }
        } catch (t: Throwable) {
        }
    }

    fun startBackgroundMusic() {
        if (isBgMusicEnabled) {
            try {
                BackgroundMusicService.play(context)
            } catch (t: Throwable) {
            }
        }
    }

    fun stopBackgroundMusic() {
        BackgroundMusicService.pause(context)
    }


    fun playSuccessMusic() {
        // When sound is off the event still vibrates, so haptics depend only on the vibration
        // checks.
        if (!isSoundEnabled) {
            vibrateSuccess()
            return
        }
        newSoundManager.play(R.raw.level_success_1)

        vibrateSuccess()

    }

    fun playNextLevelMusic() {
        if (!isSoundEnabled) {
            vibrateClick()
            return
        }
        newSoundManager.play(R.raw.click)

        vibrateClick()
    }

    /**
     * Vibrates the failure pattern whether or not sound is enabled; both paths end the same way.
     */
    fun playWrongMusic() {
        if (!isSoundEnabled) {
            vibrateFailed()
            return
        }
        //no sound for wrong clicks :-)
        vibrateFailed()
    }

    fun playClickMusic() {
        if (!isSoundEnabled) {
            vibrateClick()
            return
        }
        vibrateClick()
        newSoundManager.play(R.raw.click)
    }

    fun playRotateSound () {
        if (!isSoundEnabled) {
            vibrateClick()
            return
        }
        newSoundManager.play(R.raw.rotate)

        vibrateClick()
    }

    //sound only in normal ringer mode unless forced
    fun canPlaySound(): Boolean {
        // Silent and vibrate modes block sound, while canVibrate below blocks only silent, so
        // vibrate mode still gives haptics.
        return forcePlay || (audioManager.ringerMode == AudioManager.RINGER_MODE_NORMAL)
    }

    fun canVibrate(): Boolean {
        return forcePlay || (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT)
    }


    //stat methods
    companion object {

        private var instance: MediaDataStore? = null

        /**
         * Builds the instance on the first call from the application context, which must already
         * be set or the !! throws; later calls return the same object.
         */
        fun getInstance(): MediaDataStore {
            if (instance == null) {
                instance = MediaDataStore(MainApplication.appContext!!)
            }

            return instance!!
        }
    }

    fun is620Height(): Boolean {
        return height >= 620
    }

    fun is600Height(): Boolean {
        return height >= 600
    }
}
