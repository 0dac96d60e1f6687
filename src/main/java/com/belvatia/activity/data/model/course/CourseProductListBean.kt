/*
 * Response wrapper holding a list of course products.
 */
package com.belvatia.activity.data.model.course

import com.belvatia.activity.data.model.BaseBean

data class CourseProductListBean(var data: List<CourseProductBean>) : BaseBean()
