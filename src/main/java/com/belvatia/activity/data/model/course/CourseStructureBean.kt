/*
 * Models the course-structure response as a nested tree of editions, then grades, then terms,
 * which Gson reads through the SerializedName keys under data. At each level, isDefault marks the
 * entry currently in use.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * 课程小节结构
 */
data class CourseStructureBean(
    var data: EditionList
):BaseBean() {

    /**
     * The list is nullable, so a response without edition_list leaves it null and readers must
     * check before walking the tree.
     */
    data class EditionList(@SerializedName("edition_list")var list: List<Edition>?)

    data class Edition(
        @SerializedName("edition_name")var edition_name: String,
        @SerializedName("edition")var edition: Int,
        @SerializedName("is_default")var isDefault: Boolean, //是否默认
        @SerializedName("grade_list")var gradeList: List<Grade>?
    )

    data class Grade(
        @SerializedName("grade_name")var gradeName: String,
        @SerializedName("grade")var grade: Int,
        @SerializedName("is_default")var isDefault: Boolean,//是否当前年级
        @SerializedName("term_list")var termList: List<Term>?
    )

    data class Term(
        @SerializedName("term_name")var termName: String,
        @SerializedName("term")var term: Int,
        @SerializedName("is_default")var isDefault: Boolean //是否当前学期
    )
}
