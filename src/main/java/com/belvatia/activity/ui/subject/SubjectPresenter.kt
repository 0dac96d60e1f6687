/*
 * Declares what the subject screen's presenter offers: loading and refreshing data, switching
 * grade, term and edition, selecting a class, and resuming or stopping.
 */
package com.belvatia.activity.ui.subject

import com.belvatia.activity.data.model.tools.SubjectClassWrapper
import com.belvatia.activity.ui.base.Startable

interface SubjectPresenter : Startable {

    fun loadData()

    fun refreshData()

    fun switchGradeTermEdition(grade : Int ,term : Int ,edition : Int)

    fun selectSubjectClass(subjectClassWrapper: SubjectClassWrapper)

    fun resume()

    fun stop()
}
