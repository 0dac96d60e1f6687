/*
 * Declares the controls of the lesson screen: loading, previous and next buttons, page index,
 * audio progress, and the audio-finished indicator.
 */
package com.belvatia.activity.ui.chinesetexttool

import com.belvatia.activity.ui.base.Startable

interface ChineseTextToolView : Startable {
    fun changeAudioFinishText(value: Float = 0.0f, index: Int = 0)
    fun getAudioFinishText(): Int?
    fun hidePrevious()
    fun hideAudioFinish()
    fun hideLoading()
    fun hideNext()
    fun setNextEnabled(enable: Boolean)
    fun showAudioFinish()
    fun showLoading()
    fun showPrevious()
    fun showPageIndex(page: Int)
    fun showNext()

    fun setAudioProgress(progress: Int)

}
