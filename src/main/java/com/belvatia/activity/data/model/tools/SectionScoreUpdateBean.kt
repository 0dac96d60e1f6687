/*
 * Carries a section's type, id, current score and star count.
 */
package com.belvatia.activity.data.model.tools

data class SectionScoreUpdateBean(
        var type: Int,
        var id: Int, //当前章节ID
        var score: Int, //当前成绩
        var star: Int
)
