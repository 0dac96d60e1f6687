/*
 * Course outline payload: a length, a type read from select_type, and a list of entries that can
 * be null.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName

data class CourseOutlineData(var length: Int,
                             @SerializedName("select_type") var type: Int,
                             var outline: List<CourseOutlineItem>?)
