/*
 * Extends BaseBean with a data field that holds the grade and term lists.
 */
package com.belvatia.activity.data.model.tools

import com.belvatia.activity.data.model.BaseBean

data class CompositionGradeBean(
    var data: CompositionGradeData
) : BaseBean()
