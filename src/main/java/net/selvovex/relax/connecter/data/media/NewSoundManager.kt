/*
 * Plays short sound effects through one SoundPool, keyed by raw resource id. The first play of a
 * resource only starts loading it and records the sample id. When loading completes,
 * onLoadComplete plays that sample, so the first request still sounds, just later. Later plays of
 * the same resource go straight to the pool.
 */
package net.selvovex.relax.connecter.data.media

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool

import java.util.HashMap

class NewSoundManager(context: Context) : SoundPool.OnLoadCompleteListener {
    private val mSoundPool: SoundPool

    private val mSoundMap: MutableMap<Int, Int>
    private val mContext: Context

    init {

        mContext = context.applicationContext
        mSoundMap = HashMap()
        val audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build()
        mSoundPool = SoundPool.Builder().setMaxStreams(MAX_STREAMS).setAudioAttributes(audioAttributes).build()
        mSoundPool.setOnLoadCompleteListener(this)
    }

    /**
     * Loading alone also leads to playback, since onLoadComplete plays every sample that finishes
     * loading.
     */
    fun load(id: Int) {
        mSoundMap[id] = mSoundPool.load(mContext, id, 1)
    }

    fun isSoundLoaded(resourceId: Int): Boolean {
        return mSoundMap.containsKey(resourceId)
    }

    fun unload(id: Int) {
        if (mSoundMap.containsKey(id)) {
            // Drops the mapping before unloading, so the next play of this resource loads it
            // again.
            val soundId = mSoundMap.remove(id)!!
            mSoundPool.unload(soundId)
        }
    }

    fun play(resourceId: Int) {
        if (isSoundLoaded(resourceId)) {
            val soundId = mSoundMap[resourceId]!!

            mSoundPool.play(soundId, LEFT_VOLUME, RIGHT_VOLUME, STREAM_PRIORITY, LOOP_MODE, PLAYBACK_RATE)
        } else {
            load(resourceId)
        }
    }

    override fun onLoadComplete(soundPool: SoundPool, sampleId: Int, status: Int) {
        mSoundPool.play(sampleId, LEFT_VOLUME, RIGHT_VOLUME,
                STREAM_PRIORITY, LOOP_MODE, PLAYBACK_RATE)
    }

    companion object {

        /**
         * At most four effects play at once in this pool.
         */
        private val MAX_STREAMS = 4
        private val LEFT_VOLUME = 1.0f
        private val RIGHT_VOLUME = 1.0f
        private val PLAYBACK_RATE = 1.0f
        private val LOOP_MODE = 0
        private val STREAM_PRIORITY = 0
        private val MODE_NO_LOOP = 0
    }
}
