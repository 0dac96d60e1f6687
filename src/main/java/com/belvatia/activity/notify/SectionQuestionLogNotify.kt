package com.belvatia.activity.notify

import com.belvatia.activity.data.model.tools.SectionQuestionLog

/**
 * The answer logs of one dictation step (subType) were saved; score is the step's new score.
 */
data class SectionQuestionLogNotify(
    var logs: List<SectionQuestionLog>,
    var subType: Int,
    var score: Int
)
