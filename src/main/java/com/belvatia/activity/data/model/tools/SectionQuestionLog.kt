/*
 * One answered question record; Gson reads uniqueId from the JSON key question_unique_id.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName

data class SectionQuestionLog(

        @field:SerializedName("question_unique_id")
        var uniqueId: Long, //题目ID

        var id: Long, //题目id

        var score: Int,

        var log: String //答题数据
)
