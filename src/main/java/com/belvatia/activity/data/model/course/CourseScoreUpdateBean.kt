package com.belvatia.activity.data.model.course

/**
 * 课程得分更新
 */
data class CourseScoreUpdateBean(
        var courseId: Long,//课程id
        var classId: Long,//班级id
        var isToday: Boolean,//是否今天
        var score: Int,//得分
        var star: Int,//星数
        var first: Boolean//是否首次提交学习
)
