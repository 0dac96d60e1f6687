/*
 * One outline entry made of a date string, an index and a title.
 */
package com.belvatia.activity.data.model.course

data class CourseOutlineItem(var date: String,
                             var index: Int,
                             var title: String)
