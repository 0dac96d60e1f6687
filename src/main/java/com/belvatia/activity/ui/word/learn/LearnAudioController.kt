/*
 * Playback contract for the learn screen: play an AudioConfig as a Float stream, query or stop
 * playback, and consume a one-shot auto-play flag.
 */
package com.belvatia.activity.ui.word.learn

import com.belvatia.activity.rxexoaudio.AudioConfig
import io.reactivex.Observable

interface LearnAudioController {
    fun isPlaying(): Boolean
    fun playAudio(config: AudioConfig): Observable<Float>
    fun consumeAutoPlay(): Boolean
    fun stop()
}
