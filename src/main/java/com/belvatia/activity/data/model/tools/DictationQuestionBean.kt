/*
 * Wraps a nullable list of dictation words as a response's data payload.
 */
package com.belvatia.activity.data.model.tools

import com.belvatia.activity.data.model.BaseBean

data class DictationQuestionBean(var data: List<DictationWord>?) : BaseBean()
