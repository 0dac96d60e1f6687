/*
 * One listening wrong item: a stem text and its translation.
 */
package com.belvatia.activity.data.model.tools

data class WrongListen(
        val stem: String,
        val translate: String
): BaseWrongItem()
