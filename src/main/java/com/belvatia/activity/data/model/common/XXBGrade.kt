package com.belvatia.activity.data.model.common

/**
 * One grade of assets/grade.json: its name, the name shown in the summer months, its number, and
 * the school stage it belongs to (the grade pickers put a header before each new stage).
 */
data class XXBGrade(
    val name: String,
    val summerName: String,
    val grade: Int,
    val stage: String? = null
)
