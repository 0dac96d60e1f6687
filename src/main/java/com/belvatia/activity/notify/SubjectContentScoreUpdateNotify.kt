/*
 * Carries a content's new score, with optional subtitle, unique id and type fields.
 */
package com.belvatia.activity.notify

data class SubjectContentScoreUpdateNotify(
    var contentId: Int,
    var score: Int,
    var subTitle: String? = null,
    var uniqueId: Int? = null,
    var type: Int? = null
)
