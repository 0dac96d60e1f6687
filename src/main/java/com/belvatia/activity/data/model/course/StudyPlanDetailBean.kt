/*
 * Pairs BaseBean with a non-null StudyPlanData held in its data field.
 */
package com.belvatia.activity.data.model.course

import com.belvatia.activity.data.model.BaseBean

data class StudyPlanDetailBean(
    var data: StudyPlanData
) : BaseBean()
