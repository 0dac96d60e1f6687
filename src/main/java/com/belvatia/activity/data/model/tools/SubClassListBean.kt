/*
 * Wraps an optional SubClassListData in a BaseBean as the data field.
 */
package com.belvatia.activity.data.model.tools

import com.belvatia.activity.data.model.BaseBean

data class SubClassListBean(
        var data: SubClassListData?
) : BaseBean()
