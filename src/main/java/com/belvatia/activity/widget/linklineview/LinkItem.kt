package com.belvatia.activity.widget.linklineview

/**
 * Exposes an item's grid placement, type and content.
 */
interface LinkItem {
    fun getPosition(): Int
    fun getColumn(): Int
    fun getRow(): Int
    fun getType(): Int
    fun getContent(): String
}
