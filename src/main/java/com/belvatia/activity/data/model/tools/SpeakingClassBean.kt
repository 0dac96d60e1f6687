/*
 * Wraps a nullable list of SpeakingQuestionData in its data field.
 */
package com.belvatia.activity.data.model.tools

import com.belvatia.activity.data.model.BaseBean

data class SpeakingClassBean(var data : List<SpeakingQuestionData>?) : BaseBean()
