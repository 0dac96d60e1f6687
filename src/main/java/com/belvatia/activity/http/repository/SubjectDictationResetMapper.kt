/*
 * Resets the words in a subject dictation bean's read, write and term lists to questionType 1 and
 * recordType 0, changing the bean in place and returning it.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.tools.SubjectDictationBean
import io.reactivex.functions.Function

internal object SubjectDictationResetMapper: Function<SubjectDictationBean, SubjectDictationBean> {

    override fun apply(it: SubjectDictationBean): SubjectDictationBean {
        // let runs only for a non-null list, so a response that lacks one of the three groups
        // still passes through unchanged.
        it.data.transformedReadWords?.let {
            for (word in it) {
                word.questionType = 1
                word.recordType = 0
            }
        }
        it.data.transformedWriteWords?.let {
            for (word in it) {
                word.questionType = 1
                word.recordType = 0
            }
        }
        it.data.transformedTermWords?.let {
            for (word in it) {
                word.questionType = 1
                word.recordType = 0
            }
        }
        return it
    }
}
