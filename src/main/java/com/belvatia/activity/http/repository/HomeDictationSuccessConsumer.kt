/*
 * Subscriber for loadHomeDictation: for each emitted bean it calls map first, then passes the
 * resulting list to success. Keeping both lambdas as fields lets the repository pass a single
 * object to subscribe.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.tools.HomeDictationSecondBean
import com.belvatia.activity.ui.dictation.second.DictationSecondAdapter
import io.reactivex.functions.Consumer

internal class HomeDictationSuccessConsumer(
    private val success: (MutableList<DictationSecondAdapter.DictationStepWrapper>) -> Unit,
    private val map: (HomeDictationSecondBean) -> MutableList<DictationSecondAdapter.DictationStepWrapper>
): Consumer<HomeDictationSecondBean> {

    override fun accept(t: HomeDictationSecondBean) {
        success(map(t))
    }
}
