/*
 * Callback fired when the word explanation panel is dismissed.
 */
package com.belvatia.activity.ui.word.wordstudytool.listener

interface ExplainCloseListener {
    fun onExplainClosed()
}
