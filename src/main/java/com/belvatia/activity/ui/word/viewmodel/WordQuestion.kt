package com.belvatia.activity.ui.word.viewmodel

import com.belvatia.activity.data.model.course.CourseWordBean2

/**
 * The course word exercise's question, kept in CourseWordBean2.
 */
typealias WordQuestion = CourseWordBean2.WordQuestion
