/*
 * Response wrapper extending BaseBean around one UserHomeData, which defaults to null.
 */
package com.belvatia.activity.data.model.common

import com.belvatia.activity.data.model.BaseBean

data class UserHomeBean(
    var data: UserHomeData? = null
) : BaseBean()
