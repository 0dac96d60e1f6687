package com.belvatia.activity.notify

/**
 * A section's score after its answer logs were saved; subType is -1 when the section has no steps.
 */
data class SectionScoreUpdateNotify(var sectionId: Int, var subType: Int, var score: Int)
