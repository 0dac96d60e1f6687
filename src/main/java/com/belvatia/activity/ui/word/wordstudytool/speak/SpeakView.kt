/*
 * View callbacks that the presenter uses to show words, scores and the recorder's playback and
 * wave states.
 */
package com.belvatia.activity.ui.word.wordstudytool.speak

import com.belvatia.activity.data.model.course.WordStudyToolBean
import com.belvatia.activity.ui.base.BaseView

/**
 * Speak view
 */
interface SpeakView : BaseView {
    fun showWord(data: WordStudyToolBean.WordInfo)
    fun showScore(score: Int, highScore: Boolean)
    fun onPlaybackEnd()
    fun reset()
    fun onRecordPlayStart()

    fun startWave()
    fun stopWave()
}
