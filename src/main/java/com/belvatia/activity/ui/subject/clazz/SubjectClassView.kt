/*
 * Screen contract the class presenter drives; refreshItem's position indexes the list given to
 * showContentList.
 */
package com.belvatia.activity.ui.subject.clazz

import com.belvatia.activity.data.model.tools.SubjectClassContentWrapper
import com.belvatia.activity.ui.base.BaseView

interface SubjectClassView:BaseView {

    fun showContentList(contents:List<SubjectClassContentWrapper>)

    fun showUpgradeDialog()

    fun showVideoLimit()

    fun refreshItem(position: Int)

}
