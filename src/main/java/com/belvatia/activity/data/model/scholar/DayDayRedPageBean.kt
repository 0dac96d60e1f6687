/*
 * Wraps the page data object of a JSON response in BaseBean.
 */
package com.belvatia.activity.data.model.scholar

import com.belvatia.activity.data.model.BaseBean

data class DayDayRedPageBean(var data: DayDayRedPageData):BaseBean()
