/*
 * Rx consumer with the same behavior as SubjectCateConsumer, but public and used by
 * loadFilteredSubjectClasses to map catalog data before calling success.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.tools.SubjectCateBean
import com.belvatia.activity.data.model.tools.SubjectClassWrapper
import io.reactivex.functions.Consumer

class SubjectCateConsumerSecond(
    private val success: (List<SubjectClassWrapper>) -> Unit,
    private val map: (SubjectCateBean.Data) -> List<SubjectClassWrapper>
) : Consumer<SubjectCateBean> {

    override fun accept(bean: SubjectCateBean) {
        success(map(bean.data))
    }
}
