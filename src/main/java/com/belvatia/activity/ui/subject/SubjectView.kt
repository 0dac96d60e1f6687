/*
 * Declares the callbacks a subject screen must implement so a presenter can push course structure,
 * subject labels, class lists, a title or an empty state.
 */
package com.belvatia.activity.ui.subject

import com.belvatia.activity.data.model.course.CourseStructureBean
import com.belvatia.activity.data.model.tools.SubjectClassWrapper
import com.belvatia.activity.ui.base.BaseView

interface SubjectView : BaseView {

    /**
     * Receives the current grade, term and edition numbers alongside the structure.
     */
    fun showCourseStructure(courseStructureBean: CourseStructureBean, grade : Int ,term : Int , edition : Int)

    fun showSubjectInfo(grade: String, term: String, edition: String)

    fun showSubjectClasses(classes: List<SubjectClassWrapper>)

    fun setToolbarTitle(title: String)

    fun showEmptyView()
}
