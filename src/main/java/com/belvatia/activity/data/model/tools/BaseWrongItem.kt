/*
 * An open base class holding a question id that defaults to zero.
 */
package com.belvatia.activity.data.model.tools

open class BaseWrongItem(
        var qid: Int = 0
)
