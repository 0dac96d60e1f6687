/*
 * Lists the display operations a course result screen adds to BaseResultView. These are error,
 * empty and default states, the title, score and header image, a VIP popup, content through
 * showContent4, enabling the play and share buttons, a retry view and hiding content.
 */
package com.belvatia.activity.ui.result.course

import android.graphics.drawable.Drawable
import com.belvatia.activity.data.model.course.SubSectionDetailBean2
import com.belvatia.activity.data.model.course.SubSectionReportBean
import com.belvatia.activity.ui.result.BaseResultView

interface CourseResultView: BaseResultView {

    fun showErrorState()

    fun showEmptyState()

    fun showDefaultState()

    fun showTitleIcon(color: Int, title: String, icon: Drawable?)

    fun showScore(score: Int)

    fun showHeaderImage(drawable: Drawable?, score: String)

    fun showVipPopup(subSectionBeanVipPopInfo: SubSectionReportBean.VipPopInfo?)

    fun showContent4(chineseTextList: List<SubSectionDetailBean2.Content>, dataBean: SubSectionReportBean.Data?)

    fun setPlayButtonEnabled(enable:Boolean)

    fun setShareEnabled(enable:Boolean)

    fun showRetryView()

    fun hideContent()
}
