/*
 * Holds one wrong-question list whose payload is in one of four nullable lists, chosen by the type
 * code mapped from the question_type key, and reports whether the list for that type is empty.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName

data class WrongListData(
        @SerializedName("question_type") var type: Int,
        var character: List<WrongDictation>?,
        val listen: List<WrongListen>?,
        val words: List<WrongWord>?,
        val subject: List<WrongSubject>?
) {
    /**
     * Recomputed on each read from type and its matching list; for example, type 32 with an empty
     * subject list gives true, while an unrecognised type gives false.
     */
    var isEmpty = false
        get() {
            if (type == WRONG_DICTATION && (character == null || character?.isEmpty() ?: false)) {
                return true
            }
            if (type == WRONG_LISTEN && (listen == null || listen.isEmpty())) {
                return true
            }
            if (type == WRONG_WORD && (words == null || words.isEmpty())) {
                return true
            }
            if ((type == WRONG_CHINESE || type == WRONG_MATH || type == WRONG_ENGLISH) && (subject == null || subject.isEmpty())) {
                return true
            }
            return false
        }
}
