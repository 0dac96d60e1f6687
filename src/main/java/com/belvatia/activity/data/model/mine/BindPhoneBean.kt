/*
 * Extends BaseBean with a nullable data payload describing phone binding.
 */
package com.belvatia.activity.data.model.mine

import com.belvatia.activity.data.model.BaseBean

data class BindPhoneBean(
        var data: BindPhoneData? = null
) : BaseBean()
