package com.belvatia.activity.data.model.mine

import com.belvatia.activity.data.model.BaseBean

/**
 * The common questions listed on the service centre page.
 */
data class ServiceQuestionBean(
        var data: MutableList<ServiceQuestionData>
) : BaseBean()
