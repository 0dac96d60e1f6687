/*
 * The sort exercise presenter starts the exercise, reacts to the explanation closing and to item
 * checks, and advances when a word is finished.
 */
package com.belvatia.activity.ui.word.wordstudytool.sort

import com.belvatia.activity.ui.base.Startable
import com.belvatia.activity.ui.word.wordstudytool.listener.ExplainCloseListener
import com.belvatia.activity.ui.word.wordstudytool.listener.ItemCheckListener

interface WordSortPresenter: Startable, ExplainCloseListener, ItemCheckListener {
    fun onWordDone()
}
