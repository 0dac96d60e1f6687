/*
 * Passes only the bean's data to map, then the string that map returns to success.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.tools.SubjectDictationBean
import io.reactivex.functions.Consumer

internal class SubjectDictationSuccessConsumer(
    private val success: (String) -> Unit,
    private val map: (SubjectDictationBean.Data) -> String
): Consumer<SubjectDictationBean> {

    override fun accept(t: SubjectDictationBean) {
        success(map(t.data))
    }
}
