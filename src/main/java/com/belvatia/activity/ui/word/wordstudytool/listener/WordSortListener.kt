/*
 * Callbacks from the word-building layout as letters are placed, removed and completed.
 */
package com.belvatia.activity.ui.word.wordstudytool.listener

interface WordSortListener {
    fun onWordAdded(currentStr: String)
    fun onWordRemoved(deleteStr: String)
    fun onComplete()
}
