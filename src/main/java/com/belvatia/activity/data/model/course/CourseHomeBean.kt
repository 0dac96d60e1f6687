/*
 * Response wrapper whose nullable data holds the course home payload, with integer codes for punch
 * states and for course categories.
 */
package com.belvatia.activity.data.model.course

import com.belvatia.activity.data.model.BaseBean

data class CourseHomeBean(var data: CourseHomeData?)   : BaseBean()

const val STATUS_UN_PUNCHED = 0

const val STATUS_PUNCHED = 1

const val STATUS_ABSENTEEISM = 2

const val STATUS_RE_PUNCHED = 3


const val SYNCHRONIZED_CLASS = 1 // 同步课

const val ELITE_CLASS = 7 // 精品课

const val THEMATIC_CLASS = 4 // 主题课

const val ALL_TYPE = 101                // 所有课程
