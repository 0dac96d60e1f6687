/*
 * Reports true when a list is null or has no elements.
 */
package com.belvatia.activity.utils

object ListUtils {

    fun <V> isNullOrEmpty(list: List<V>?): Boolean {
        return list == null || list.isEmpty()
    }
}
