package com.belvatia.activity.widget.video.base

import com.belvatia.activity.data.model.course.CourseVideoBean

/**
 * What a question panel tells its host (VideoOptionPanelManager).
 */
interface PanelListener {

    /** The video should stay paused behind the panel. */
    fun onRetry()

    /** The panel's back button: the user wants to leave the video. */
    fun onBack()

    /** The question is over: its countdown stops. */
    fun onSubmit()

    /** The panel is done and hidden: the video goes on and the panel is released. */
    fun onDismiss()

    /** The right/wrong marks of an answer are taken away. */
    fun onResetAnswer()

    /** The video goes on. */
    fun onNext()

    /** An answer was scored (0 or 100). */
    fun onAnswerSelected(question: CourseVideoBean.VideoQuestion, index: Int)

    /** The question starts: the video pauses and the countdown starts from the full time. */
    fun onReplay()

    /** An answer was right (true) or wrong (false). */
    fun onCountDownState(state: Boolean)
}
