/*
 * Lists what a course result screen's host provides: loading display, opening another result page,
 * finishing, and forwarding activity-result and window-focus callbacks.
 */
package com.belvatia.activity.ui.result.course

import android.content.Intent
import com.belvatia.activity.ui.base.Startable

interface CourseResultHost: Startable {

    fun showLoading()

    fun hideLoading3()

    fun openResultPage(chapterId: Int, sectionId: Int, subSectionId: Int, from: String)

    fun finishPage()

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onWindowFocusChanged(hasFocus: Boolean)
}
