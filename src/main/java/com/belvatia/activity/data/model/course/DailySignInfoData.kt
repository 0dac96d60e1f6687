/*
 * Holds a daily sign-in summary that Gson fills from the JSON keys named in each SerializedName.
 * All counters and points may be null, while type and courses are declared non-null.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName

data class DailySignInfoData(
    @SerializedName("words_num")
    var words: Int?,
    @SerializedName("q_num")
    var questions: Int?,
    @SerializedName("perfect_num")
    var perfect: Int?,
    @SerializedName("subsection_list")
    var clazz: Int?,
    @SerializedName("oral_num")
    var speak: Int?,
    @SerializedName("character_num")
    var dictation: Int?,
    @SerializedName("knowl_points")
    var points: List<String>?,
    @SerializedName("sign_type")
    var type: Int,
    @SerializedName("courses")
    var courses: List<Courses>
){
    /**
     * Values for type as read from sign_type. Any other number matches neither constant.
     */
    companion object {
        //打卡类型 1训练营 2常规课程
        const val CAMP_PUNCH = 1
        const val NORMAL_PUNCH = 2
    }
}
