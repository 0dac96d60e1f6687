/*
 * Read-only grid place, type and text content of a linkable item.
 */
package com.belvatia.activity.widget.linklineview

interface LinkItem {
    val position: Int
    val column: Int
    val row: Int
    val type: Int
    val content: String
}
