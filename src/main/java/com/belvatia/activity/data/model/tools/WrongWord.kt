/*
 * One word wrong item: the word and its meaning text.
 */
package com.belvatia.activity.data.model.tools

data class WrongWord(
        val word: String,
        val meaning: String
): BaseWrongItem()
