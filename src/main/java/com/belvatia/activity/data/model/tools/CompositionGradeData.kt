/*
 * Maps the JSON arrays grade_info and term_info to gradeList and termList.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName

data class CompositionGradeData(
    @SerializedName("grade_info")
    val gradeList: List<GradeInfo>,
    @SerializedName("term_info")
    val termList: List<TermInfo>
)
