/*
 * Wraps a nullable PunchData payload in a BaseBean subclass.
 */
package com.belvatia.activity.data.model.course

import com.belvatia.activity.data.model.BaseBean

data class PunchBean(
        var data: PunchData?
): BaseBean()
