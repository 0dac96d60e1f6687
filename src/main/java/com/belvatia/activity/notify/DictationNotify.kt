package com.belvatia.activity.notify

/**
 * Posted when a dictation word that belongs to a section has been answered.
 */
data class DictationNotify(var done: Boolean)
