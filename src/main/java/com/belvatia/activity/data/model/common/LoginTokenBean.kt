/*
 * Adds one nullable string, data, to whatever BaseBean carries.
 */
package com.belvatia.activity.data.model.common

import com.belvatia.activity.data.model.BaseBean

data class LoginTokenBean(
    var data: String?
) : BaseBean()
