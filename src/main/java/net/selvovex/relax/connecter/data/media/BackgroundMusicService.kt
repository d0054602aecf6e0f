/*
 * Plays background music in a started service, driven by intents from play and pause: an intent
 * carrying PLAY starts playback, and any other intent pauses it. Playback is prepared on an IO
 * coroutine that rebuilds the MediaPlayer each time. It then resumes from the saved position or,
 * when there is none, moves to the next track in the list. Pausing cancels that coroutine and
 * saves the position in length, which, like the player, lives in the companion object and so
 * outlives a single service instance. A finished track clears length and plays again, which
 * advances to the next entry.
 */
package net.selvovex.relax.connecter.data.media

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.IBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import net.selvovex.relax.connecter.R

class BackgroundMusicService : Service() {

    //data fields
    private var soundsList = listOf(R.raw.background_music, R.raw.background_music)
    private var lastSoundPosition: Int = 0

    //plays music when started with the PLAY extra, otherwise pauses it
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            if (intent != null && intent.hasExtra(PLAY))
                playMusic()
            else
                pauseMusic()
        } catch (t: Throwable) {
        }

        // The system is not asked to recreate the service if it is killed; playback only comes
        // back through another play call.
        return START_NOT_STICKY
    }

    private fun playMusic() {
        // Cancels an earlier start that is still running, so that start stops at its ensureActive
        // check instead of starting its player.
        playJob?.cancel()

        playJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                initMediaPlayer()
                // A pause that came while the player was being made keeps it from starting.
                ensureActive()

                // A nonzero length means a pause saved a position, so the rebuilt player holds the
                // same track and seeks there. Example: paused at 42000 ms, the next play recreates
                // that track and starts at 42000.
                if (length != 0) {
                    player?.seekTo(length)
                    player?.start()
                } else {
                    player?.start()
                }

            } catch (e: Throwable) {
            }
        }
    }

    private fun pauseMusic() {
        playJob?.cancel()

        try {
            if (player != null) {
                // Saved before pausing so the next playMusic can resume from here.
                length = player!!.currentPosition
            }
        } catch (e: Throwable) {
        }

        try {
            if (player != null) {
                player!!.pause()
            }
        } catch (e: Throwable) {
        }

    }

    override fun onDestroy() {

        try {
            if (playJob != null) {
                playJob!!.cancel()
            }

            playJob = null
        } catch (e: Throwable) {
        }

        // Each step sits in its own try, so a null player, which makes the !! throw, does not skip
        // the steps after it. The saved length stays in the companion object for the next play.
        try {
            length = player!!.currentPosition
        } catch (e: Throwable) {
        }
        try {
            player!!.stop()
        } catch (e: Throwable) {
        }
        try {
            player!!.release()
        } catch (e: Throwable) {
        }
        try {
            player = null
        } catch (e: Throwable) {
        }
    }

    private fun initMediaPlayer() {

        try {
            if (player != null) {
                player!!.setOnCompletionListener(null)
            }
            if (player != null) {
                player!!.stop()
            }
            if (player != null) {
                player!!.release()
            }
        } catch (e: Throwable) {
        }

        // Only a fresh start changes track: with two entries, lastSoundPosition goes 0 to 1 to 0.
        // It is an instance field, so a new service instance begins again from 0 and first plays
        // index 1.
        if (length == 0) {
            lastSoundPosition++
            if (lastSoundPosition >= soundsList.size) {
                lastSoundPosition = 0
            }
        }


        player = MediaPlayer.create(this, soundsList[lastSoundPosition])


        if (player != null) {
            player!!.setAudioAttributes(
                    AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                            .setUsage(AudioAttributes.USAGE_GAME)
                            .build()
            )
        }

        if (player != null) {
            player!!.setVolume(0.25f, 0.25f)
        }

        if (player != null) {
            // Looping is off so the completion listener below runs at the end of each track.
            player!!.isLooping = false
        }

        if (player != null) {
            player!!.setOnCompletionListener {
                length = 0
                playMusic()
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    //data fields
    private var playJob: Job? = null

    companion object {

        //data fields
        var PLAY = "play"
        /**
         * onStartCommand checks only for PLAY, so an intent carrying this extra lacks PLAY and
         * therefore pauses.
         */
        var PAUSE = "pause"
        private var player: MediaPlayer? = null
        private var length: Int = 0

        fun play(context: Context) {
            val intent = Intent(context, BackgroundMusicService::class.java)
            intent.putExtra(PLAY, true)
            context.startService(intent)
        }

        fun pause(context: Context) {
            val intent = Intent(context, BackgroundMusicService::class.java)
            intent.putExtra(PAUSE, true)
            context.startService(intent)
        }

        fun stop(context: Context) {
            // Ends the service; onDestroy releases the player but keeps length.
            context.stopService(Intent(context, BackgroundMusicService::class.java))
        }
    }
}
