/*
 * Holds a subject's catalogue as Gson reads it from JSON. Data carries the units, each grouping
 * its sections, plus a list of task integers and the book's details. Unit and Section are
 * Parcelable through @Parcelize, so either can be placed in an Android Bundle. The companion
 * constants name integer status codes.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import kotlinx.android.parcel.Parcelize

data class SubjectCateBean(var data: Data) : BaseBean() {
    /**
     * units is nullable, so a missing sections_list leaves it null rather than an empty list.
     */
    data class Data(
            @SerializedName("sections_list")
            var units: MutableList<Unit>?,
            @SerializedName("task_info")
            var taskInfo: ArrayList<Int>,
            @SerializedName("book_info")
            var bookInfo: BookInfo
    )

    data class TaskInfo(
            @SerializedName("task1")
            var taskOne: Int,
            @SerializedName("task2")
            var taskTwo: Int,
            @SerializedName("task3")
            var taskThree: Int,
            @SerializedName("task4")
            var taskFour: Int,
            @SerializedName("task5")
            var taskFive: Int
    ) {
        /**
         * Task status codes, from 0 for not finished to 2 for received.
         */
        companion object {
            const val UN_FINISH = 0
            const val FINISHED = 1
            const val RECEIVED = 2
        }
    }


    data class BookInfo(
            @SerializedName("book_id")
            var bookId: Int,
            @SerializedName("cover")
            var cover: String?,
            @SerializedName("edition_name")
            var edition: String,
            var title: String
    )

    @Parcelize
    data class Unit(
            var unit: String,
            var sections: MutableList<Section>
    ) : Parcelable

    @Parcelize
    data class Section(
            @SerializedName("has_finished")
            var finished: Int,
            @SerializedName("section_id")
            var id: Int,
            @SerializedName("section_title")
            var title: String,
            @SerializedName("sub_title")
            var subTitle: String?,
            @SerializedName("has_latest_record")
            var latestRecord: Boolean,
            @SerializedName("is_recommend")
            var isRecommend: Boolean
    ) : Parcelable {
        /**
         * Codes for finished: 1 means finished without the video, and 2 means finished in full.
         */
        companion object {
            const val UNFINISHED = 0
            const val FINISHED_WITHOUT_VIDEO = 1
            const val FINISHED_ALL = 2
        }
    }
}
