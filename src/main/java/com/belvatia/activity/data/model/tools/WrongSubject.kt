/*
 * Subject wrong item: stem text plus an integer subtype code.
 */
package com.belvatia.activity.data.model.tools

data class WrongSubject(
        val stem: String,
        val subtype: Int
): BaseWrongItem()
