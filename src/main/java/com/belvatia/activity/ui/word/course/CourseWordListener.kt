/*
 * Interface through which an implementer is handed a CourseWordCallback to keep.
 */
package com.belvatia.activity.ui.word.course

interface CourseWordListener {
    fun setListener(callback: CourseWordCallback)
}
