/*
 * Response bean wrapping a single StudentVideoData payload under data.
 */
package com.belvatia.activity.data.model.tools

import com.belvatia.activity.data.model.BaseBean

data class StudentVideoBean(var data: StudentVideoData) : BaseBean()
