/*
 * Models a JSON punch-poster response that Gson fills through the SerializedName keys. The outer
 * bean extends BaseBean and wraps one PunchPosterData, which nests a TimeData and a list of
 * Courses.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import kotlinx.android.parcel.Parcelize

data class PunchPosterBean(val data: PunchPosterData): BaseBean(){

    /**
     * Property names differ from the JSON keys: "character_num" fills dictation and
     * "subsection_list" fills the Int clazz. type and courses are the only non-nullable fields.
     */
    @Parcelize
    data class PunchPosterData(
            @SerializedName("words_num") var words: Int?,
            @SerializedName("character_num") var dictation: Int?,
            @SerializedName("sign_type") var type: Int,
            @SerializedName("subjects") var subjects: String?,
            @SerializedName("total_days") var totalDays: Int?,
            @SerializedName("subsection_list") var clazz: Int?,
            @SerializedName("q_num") var questions: Int?,
            @SerializedName("perfect_num") var perfect: Int?,
            @SerializedName("oral_num") var speak: Int?,
            @SerializedName("total_finish_question") var totalFinishQus: Int?,
            @SerializedName("courses") var courses: List<Courses>,
            @SerializedName("has_received_scholarship") var hasReceivedScholar: Boolean?=false,
            @SerializedName("time") var time: TimeData?,
            @SerializedName("today_learning_time_by_min") var learnMin: String?,
            @SerializedName("style_type") var styleType: Int?
    ): Parcelable

    /**
     * Year, month, day and weekday stay strings as received, and no code here turns them into
     * numbers or a date.
     */
    @Parcelize
    data class TimeData(
            @SerializedName("year") var year: String?,
            @SerializedName("month") var month: String?,
            @SerializedName("day") var day: String?,
            @SerializedName("weekday") var weekDay: String?
    ):Parcelable
}
