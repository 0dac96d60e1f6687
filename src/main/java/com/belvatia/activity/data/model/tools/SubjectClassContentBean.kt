/*
 * Gson-mapped model whose data list carries Content items, with each SerializedName binding a JSON
 * key to a property. Content also implements Parcelable by hand. A parcel stores values without
 * field names, so writeToParcel and Creator.createFromParcel must handle the same fields in the
 * same order and the same form.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class SubjectClassContentBean(var data : List<Content>?) : BaseBean() {

    data class Content(
        @SerializedName("content_id")
        var id : Int,
        var type : Int,
        var name : String,
        @SerializedName("sub_title")
        var subTitle : String?,
        @SerializedName("video_id")
        var videoId : Int?,
        @SerializedName("video_cover")
        var videoCover : String?,//封面
        var score : Int = -1,//分数
        @SerializedName("question_count")
        var examQuestionCount: Int = -1,//题目数
        @SerializedName("time_length")
        var examTime: Int = -1,//考试时长
        @SerializedName("video_locked")
        var videolocked : Boolean,
        @SerializedName("video_times")
        var videoTimes : Int?,
        @SerializedName("question_unique_id")
        var videoUniqueId : Int = -1,
        @SerializedName("first_video_time")
        var isFirstVideo : Boolean = false): Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeInt(type)
            parcel.writeString(name)
            parcel.writeString(subTitle)
            // A nullable Int is written as a presence flag followed by the value only when there
            // is one. So videoId = 7 becomes 1 then 7, and null becomes a single 0. The Creator
            // reads the flag first and reads a value only when the flag is nonzero.
            if (videoId == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(videoId!!)
            }
            parcel.writeString(videoCover)
            parcel.writeInt(score)
            parcel.writeInt(examQuestionCount)
            parcel.writeInt(examTime)
            // Booleans travel as 1 or 0 and are rebuilt in the Creator with != 0.
            parcel.writeInt(if (videolocked) 1 else 0)
            if (videoTimes == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(videoTimes!!)
            }
            parcel.writeInt(videoUniqueId)
            parcel.writeInt(if (isFirstVideo) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<Content> {
            override fun createFromParcel(parcel: Parcel): Content {
                // Arguments are positional in constructor order, which matches the write order
                // above. Moving one field on either side shifts every later read. A null name read
                // here throws because of !!.
                return Content(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<Content?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR = Creator()
        }
    }
}
