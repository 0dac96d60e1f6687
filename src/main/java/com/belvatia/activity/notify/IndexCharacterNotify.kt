package com.belvatia.activity.notify

/**
 * The character words of this section were refreshed.
 */
data class IndexCharacterNotify(var sectionId: Long)
