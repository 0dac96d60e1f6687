/*
 * Callbacks the presenter uses to render the older and new home data, and to show cached grade
 * info on request.
 */
package com.belvatia.activity.ui.composition

import com.belvatia.activity.data.model.tools.CompositionHomeBean
import com.belvatia.activity.data.model.tools.CompositionNewHomeBean
import com.belvatia.activity.ui.base.BaseView

interface CompositionView: BaseView {
    fun showHomeData(bean: CompositionHomeBean)

    fun showNewHomeData(bean: CompositionNewHomeBean)

    fun showGradeInfo()
}
