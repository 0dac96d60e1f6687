/*
 * Extends BaseBean with a nullable data payload describing parent binding.
 */
package com.belvatia.activity.data.model.mine

import com.belvatia.activity.data.model.BaseBean

data class BindParentBean(
        var data: BindParentData? = null
) : BaseBean()
