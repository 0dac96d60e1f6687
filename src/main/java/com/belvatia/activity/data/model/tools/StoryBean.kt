/*
 * Wraps a type string and optional StoryData in a BaseBean subclass.
 */
package com.belvatia.activity.data.model.tools

import com.belvatia.activity.data.model.BaseBean

data class StoryBean(var type: String, var data: StoryData?) : BaseBean()
