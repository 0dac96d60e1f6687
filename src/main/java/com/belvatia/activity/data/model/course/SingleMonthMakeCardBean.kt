/*
 * Gson-mapped response carrying a SingleMonthMakeCardData payload under the key data.
 */
package com.belvatia.activity.data.model.course

import com.belvatia.activity.data.model.BaseBean

data class SingleMonthMakeCardBean(var data:SingleMonthMakeCardData) : BaseBean()
