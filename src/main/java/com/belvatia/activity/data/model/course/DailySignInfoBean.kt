/*
 * Wraps an optional daily sign-in payload in the shared BaseBean response shape.
 */
package com.belvatia.activity.data.model.course

import com.belvatia.activity.data.model.BaseBean

data class DailySignInfoBean(
    var data: DailySignInfoData?
) : BaseBean()
