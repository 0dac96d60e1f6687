/*
 * Wraps the punch-in payload as a nullable data field of a BaseBean response.
 */
package com.belvatia.activity.data.model.course

import com.belvatia.activity.data.model.BaseBean

data class PunchInfoBean(var data: PunchInfoData?): BaseBean()
