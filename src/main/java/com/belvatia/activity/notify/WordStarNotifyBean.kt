/*
 * Mutable pair of a word id and its star count.
 */
package com.belvatia.activity.notify

data class WordStarNotifyBean(var wordId: Long, var star: Int)
