/*
 * Goes through every word in every data group of a home dictation response, sets questionType to 1
 * and recordType to 0, and returns the same bean.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.tools.HomeDictationSecondBean
import io.reactivex.functions.Function

internal object HomeDictationResetMapper: Function<HomeDictationSecondBean, HomeDictationSecondBean> {

    override fun apply(it: HomeDictationSecondBean): HomeDictationSecondBean {
        it.data.forEach {
            for (word in it.list) {
                word.questionType = 1
                word.recordType = 0
            }
        }
        return it
    }
}
