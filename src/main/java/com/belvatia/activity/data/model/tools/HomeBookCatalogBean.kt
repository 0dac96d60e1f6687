/*
 * Models a book catalog response that Gson fills from JSON. The top-level data holds a list of
 * units and an optional book info block, and each unit holds an optional list of sections. The
 * book and unit types carry task status constants for checking bookTask and unitTask.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class HomeBookCatalogBean(
    var data: Data
) : BaseBean() {

    /**
     * Units are read from the key sections_list. bookInfo is nullable, so callers must handle a
     * response without book_info.
     */
    data class Data(
        @SerializedName("sections_list") var units: List<Unit>,
        @SerializedName("book_info") var bookInfo: BookInfo?
    )

    data class BookInfo(
        var id: Int,
        var title: String,
        var content: String,
        var grade: Int,
        var term: Int,
        var subject: Int,
        @SerializedName("edition_name") var edition: String,
        var cover: String,
        var type: Int,
        /**
         * 任务完成状态
         * 0: 未完成
         * 1: 已完成
         * 2: 已领取
         */
        @SerializedName("book_task") var bookTask: Int,
        /**
         * 当前本书星数
         */
        var curStar : Int,
        /**
         * 本书总星数
         */
        var allStar : Int,
        /**
         * 单节用时
         */
        @SerializedName("time_length") var perSectionTime : Int
    ) {
        /**
         * Compare these against bookTask. Unit keeps its own copy of the same three values.
         */
        companion object {
            const val UNFINISHED = 0
            const val FINISHED = 1
            const val RECEIVED = 2
        }
    }

    /**
     * Inside HomeBookCatalogBean this name shadows kotlin.Unit.
     */
    data class Unit(
        @SerializedName("unit_id") var unitId: Int,
        var unit: String,
        /**
         * 任务完成状态
         * 0: 未完成
         * 1: 已完成
         * 2: 已领取
         */
        @SerializedName("unit_task") var unitTask: Int,
        var sections: List<Section>?,
        @SerializedName("section_score") var score: Int?
    ) {
        companion object {
            const val UNFINISHED = 0
            const val FINISHED = 1
            const val RECEIVED = 2
        }
    }

    /**
     * Progress comes as two count pairs: correct_num of total_num and finished_content_num of
     * content_num. The last three fields have no serialized names, so Gson maps them by their
     * field names.
     */
    data class Section(
        @SerializedName("section_id") var sectionId: Int,
        @SerializedName("section_title") var sectionTitle: String,
        @SerializedName("total_num") var totalNum: Int,
        @SerializedName("correct_num") var correctNum: Int,
        /**
         * 内容数目
         */
        @SerializedName("content_num") var contentNum: Int,
        /**
         * 已完成的数目
         */
        @SerializedName("finished_content_num") var finishedContentNum: Int,
        var score: Int,
        var unitIndex : Int,
        var sectionIndex : Int,
        var bookId : Long
    )
}
