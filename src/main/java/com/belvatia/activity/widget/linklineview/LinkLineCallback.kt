/*
 * Receives each link change with its correctness and pair list, and link clearing.
 */
package com.belvatia.activity.widget.linklineview

interface LinkLineCallback {
    fun onLinkChanged(isRightAnswer: Boolean, linkedList: List<ItemModelPair>)
    fun onLinkCleared()
}
