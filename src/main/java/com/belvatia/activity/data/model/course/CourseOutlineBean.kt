/*
 * Response wrapper holding an outline that can be null.
 */
package com.belvatia.activity.data.model.course

import com.belvatia.activity.data.model.BaseBean

data class CourseOutlineBean(var data: CourseOutlineData?) : BaseBean()
