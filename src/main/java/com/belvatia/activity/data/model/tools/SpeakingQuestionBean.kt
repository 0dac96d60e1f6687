/*
 * Same shape as SpeakingClassBean: a nullable SpeakingQuestionData list in data.
 */
package com.belvatia.activity.data.model.tools

import com.belvatia.activity.data.model.BaseBean

data class SpeakingQuestionBean(var data: List<SpeakingQuestionData>?) : BaseBean()
