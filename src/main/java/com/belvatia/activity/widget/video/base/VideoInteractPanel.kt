/*
 * Declares the lifecycle and answer actions shared by interactive video question panels, each
 * identified by question type and layout.
 */
package com.belvatia.activity.widget.video.base

interface VideoInteractPanel {

    fun getQuestionType(): Int

    fun getLayoutId(): Int

    fun showPanel()

    fun hidePanel()

    fun release()

    fun submitAnswer()

    fun clearAnswer()

    fun resetState()

    fun playAnimation()

    fun showHint()
}
