/*
 * Declares the presenter operations for the composition screen: loading home data, fetching and
 * caching grade info, and updating the user's grade and term.
 */
package com.belvatia.activity.ui.composition

import com.belvatia.activity.data.model.tools.CompositionGradeBean
import com.belvatia.activity.ui.base.Startable

interface CompositionContract: Startable {
    /**
     * 获取首页信息
     */
    fun getHomeData()
    /**
     * 更新用户年级信息
     */
    fun updateGradeChange(grade: Int, term: Int)

    fun getGradeInfo(isUseClick: Boolean=false)

    fun getGradeBean(): CompositionGradeBean?
}
