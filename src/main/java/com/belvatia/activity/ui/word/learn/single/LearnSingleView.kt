/*
 * Callbacks the presenter uses to render the word, animate gained stars, query playback, and start
 * or stop audio and its animation.
 */
package com.belvatia.activity.ui.word.learn.single

import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.ui.base.BaseView

interface LearnSingleView: BaseView {
    fun showWord(word: CourseWordBean.Word, index: Int, total: Int)
    fun showStars(count: Int)
    fun isPlaying(): Boolean
    fun playAudio(config: AudioConfig)
    fun stopPlayAnimation()
}
