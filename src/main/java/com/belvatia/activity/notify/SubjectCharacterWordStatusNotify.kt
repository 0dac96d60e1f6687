/*
 * Event data class that carries a list of subject question logs.
 */
package com.belvatia.activity.notify

import com.belvatia.activity.data.model.tools.SubjectQuestionLog

data class SubjectCharacterWordStatusNotify(
    var logs: List<SubjectQuestionLog>
)
