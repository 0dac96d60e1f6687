/*
 * Lesson component marker that takes a nullable QuestionCallback and is told when the lesson ends.
 */
package com.belvatia.activity.ui.base

interface LessonView : BaseMarker {

    fun setCallback(callback: QuestionCallback?)

    fun onLessonEnd()
}
