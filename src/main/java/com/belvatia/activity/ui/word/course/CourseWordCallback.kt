/*
 * Callback interface with a single no-argument completion hook, onCompleted.
 */
package com.belvatia.activity.ui.word.course

interface CourseWordCallback {
    fun onCompleted()
}
