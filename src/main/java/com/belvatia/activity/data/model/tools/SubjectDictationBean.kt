/*
 * Represents a dictation payload with write, read and term word lists, each also exposed as a
 * DictationListBean.Word list that is built lazily. On first read, each transformed getter
 * converts its source list item by item through QuestionConverter.dictationWordToWord and stores
 * the result in its backing field, so later reads return that same list.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.utils.QuestionConverter

data class SubjectDictationBean(var data: Data) : BaseBean() {
    data class Data(var title: String, var write: List<DictationWord>, var read: List<DictationWord>,
                    @SerializedName("term_list") var terms: List<DictationWord>) {

        var transformedWriteWords: List<DictationListBean.Word>? = null
            get() {
                // Null means the list is not yet built. An empty source gives an empty list that
                // stays cached, and setting the property back to null forces a rebuild from the
                // current source list.
                if (field == null) {
                    field = mutableListOf<DictationListBean.Word>().apply {
                        write.forEach {
                            add(QuestionConverter.dictationWordToWord(it))
                        }
                    }
                }
                return field
            }

        var transformedReadWords: List<DictationListBean.Word>? = null
            get() {
                if (field == null) {
                    field = mutableListOf<DictationListBean.Word>().apply {
                        read.forEach {
                            add(QuestionConverter.dictationWordToWord(it))
                        }
                    }
                }
                return field
            }

        var transformedTermWords: List<DictationListBean.Word>? = null
            get() {
                if (field == null) {
                    field = mutableListOf<DictationListBean.Word>().apply {
                        terms.forEach {
                            add(QuestionConverter.dictationWordToWord(it))
                        }
                    }
                }
                return field
            }
    }
}
