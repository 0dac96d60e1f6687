/*
 * Plays short UI sound effects from one shared SoundPool, only while the voice setting is on. The
 * singleton is built lazily from the application instance. loadSounds must be called before
 * playSound is useful. It stores each load id in companion fields, and callers pass those ids back
 * to playSound.
 */
package com.belvatia.activity.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.xxb.composition.R
import kotlin.LazyThreadSafetyMode

class OperatorSoundUtils private constructor(private val context: Context) {

    companion object {
        @get:Synchronized
        val instance: OperatorSoundUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            OperatorSoundUtils(AppLike.instance)
        }

        /**
         * Every id stays 0 until loadSounds runs, and it is also set to 0 if the pool is null.
         */
        var continuousRightSoundId = 0
            private set
        var continuousWrongSoundId = 0
            private set
        var selectSoundId = 0
            private set
        var clearSoundId = 0
            private set
        var cardClickSoundId = 0
            private set
        var cancelSoundId = 0
            private set
        var completeSoundId = 0
            private set
        var tryAgainSoundId = 0
            private set
        var goodJobSoundId = 0
            private set
        var excellentSoundId = 0
            private set

    }

    private var soundPool: SoundPool? = null

    init {
        // API 21 and later use the Builder, and older versions use the legacy constructor. Both
        // allow a single stream, so starting one sound stops any sound that is still playing.
        soundPool = if (Build.VERSION.SDK_INT >= 21) {
            SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(
                    AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_MUSIC).build()
                ).build()
        } else {
            SoundPool(1, AudioManager.STREAM_MUSIC, 5)
        }
    }

    /**
     * SoundPool.load decodes asynchronously and returns its id at once. playSound with an id whose
     * decoding has not finished may produce no sound.
     */
    fun loadSounds() {
        continuousRightSoundId =
                soundPool?.load(context, R.raw.raw_course_exercise_continuous_right, 1) ?: 0
        continuousWrongSoundId =
                soundPool?.load(context, R.raw.raw_course_exercise_continuous_wrong, 1) ?: 0
        selectSoundId = soundPool?.load(context, R.raw.select, 1) ?: 0
        clearSoundId = soundPool?.load(context, R.raw.clear, 1) ?: 0
        cardClickSoundId = soundPool?.load(context, R.raw.card_click, 1) ?: 0
        cancelSoundId = soundPool?.load(context, R.raw.cancel, 1) ?: 0
        completeSoundId = soundPool?.load(context, R.raw.complete, 1) ?: 0
        tryAgainSoundId = soundPool?.load(context, R.raw.try_again, 1) ?: 0
        goodJobSoundId = soundPool?.load(context, R.raw.goodjob, 1) ?: 0
        excellentSoundId = soundPool?.load(context, R.raw.excellent, 1) ?: 0
        soundPool?.load(context, R.raw.raw_word_star_light, 1)
    }

    fun playSound(soundId: Int) {
        if (AppKvStore.isVoiceOn()) {
            // Plays at full volume on both channels, with priority 0, no loop and normal rate.
            soundPool?.play(soundId, 1f, 1f, 0, 0, 1f)
        }
    }
}
