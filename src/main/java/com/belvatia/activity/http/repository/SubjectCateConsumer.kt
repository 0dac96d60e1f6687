/*
 * Rx consumer for loadSubjectClasses: the caller-supplied map turns the catalog response data into
 * class wrappers, which are then passed to success.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.tools.SubjectCateBean
import com.belvatia.activity.data.model.tools.SubjectClassWrapper
import io.reactivex.functions.Consumer

internal class SubjectCateConsumer(
    private val success: (List<SubjectClassWrapper>) -> Unit,
    private val map: (SubjectCateBean.Data) -> List<SubjectClassWrapper>
) : Consumer<SubjectCateBean> {

    override fun accept(bean: SubjectCateBean) {
        success(map(bean.data))
    }
}
