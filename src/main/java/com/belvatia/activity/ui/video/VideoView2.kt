/*
 * Declares what the video screen must show as playback moves on: played and buffered positions,
 * loading, start, error, end and replay states, questions, playback speed, orientation and a skip
 * hint. onPlayerStateChanged hands on the ExoPlayer analytics playback state, and isPlaying lets a
 * caller ask whether the screen is playing.
 */
package com.belvatia.activity.ui.video

import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.belvatia.activity.data.model.course.CourseVideoBean
import com.belvatia.activity.ui.base.Startable

interface VideoView2 : Startable {

    fun setProgress(position: Long)

    fun setBufferedPosition(position: Long)

    fun updateProgress(position: Long, duration: Long)

    fun showReplayButton()

    fun showStartView()

    fun hideLoading()

    fun showErrorView()

    fun showEndView()

    fun showLoading()

    fun hideControls()

    fun showQuestion(question: CourseVideoBean.VideoQuestion, index: Int)

    fun showPlayError(position: Long, e: Exception)

    fun setPlaybackSpeed(speed: Float)

    fun setScreenOrientation(orientation: Int)

    fun showSkipHint(time: Long)

    fun resume()

    fun isPlaying(): Boolean

    fun onCompletion()

    fun hidePlaceholder()

    fun setControlsVisible(visible:Boolean)

    fun onPlayerStateChanged(eventTime: AnalyticsListener.EventTime, playWhenReady: Boolean, playbackState: Int)
}
