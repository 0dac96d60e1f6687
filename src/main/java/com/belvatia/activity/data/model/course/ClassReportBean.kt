/*
 * Wraps a report response whose data is a nullable list of SubclassContentBean.
 */
package com.belvatia.activity.data.model.course

import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.tools.SubclassContentBean

data class ClassReportBean(var data: List<SubclassContentBean>?) : BaseBean()
