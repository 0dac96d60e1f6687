/*
 * Presenter contract for the class screen. The view calls start, then requestContent and resume to
 * load or reload, then stop to release, and it forwards item and video taps.
 */
package com.belvatia.activity.ui.subject.clazz

import com.belvatia.activity.data.model.tools.SubjectClassContentBean
import com.belvatia.activity.data.model.tools.SubjectClassContentWrapper
import com.belvatia.activity.ui.base.Startable

interface SubjectClassPresenterContract:Startable {

    fun requestContent()

    fun resume()

    fun stop()

    fun onItemClick(content: SubjectClassContentWrapper)

    fun onVideoClick(flag:Boolean,video: SubjectClassContentBean.Content)

}
