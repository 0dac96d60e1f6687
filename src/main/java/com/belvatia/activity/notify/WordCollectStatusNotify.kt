/*
 * Immutable pair of a word id and whether that word is collected.
 */
package com.belvatia.activity.notify

data class WordCollectStatusNotify(val wordId: Long, val collected: Boolean)
