/*
 * Reports that the item at a position was checked or unchecked.
 */
package com.belvatia.activity.ui.word.wordstudytool.listener

interface ItemCheckListener {
    fun onItemChecked(position: Int, checked: Boolean)
}
