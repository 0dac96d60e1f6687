/*
 * Declares the operations a video screen's controller exposes: loading a video from a high and a
 * low quality address, controlling, seeking and restarting playback, switching quality, speed and
 * mute, stepping through and answering in-video questions, skipping the intro, and saving
 * progress.
 */
package com.belvatia.activity.ui.video

import com.belvatia.activity.data.model.course.CourseVideoBean
import com.belvatia.activity.ui.base.BaseView

interface VideoPresenter2 : BaseView {

    fun loadVideo(high: String?, low: String?, fullscreen: Boolean, highOrLow: String)

    fun onReplay()

    fun onViewDestroyed()

    fun onViewResumed()

    fun pausePlayback()

    fun startPlayback()

    fun releasePlayer()

    fun setSpeed(speed: Float)

    fun restartVideo()

    fun selectQuality(quality:String)

    fun seekTo(position: Long)

    fun previousQuestion()

    fun answerQuestion(question: CourseVideoBean.VideoQuestionWrapper, optionIndex: Long)

    fun nextQuestion()

    fun setMuted(isMuted: Boolean)

    fun setAnsweredIndexes(answeredIndexes: List<Int>)

    fun skipIntro()

    fun saveProgress()

    fun checkNetwork()
}
