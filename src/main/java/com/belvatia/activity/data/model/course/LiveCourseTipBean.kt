/*
 * Holds two optional live-course notices, parsed by Gson from the "pop_info" and "banner_info"
 * keys, inside a BaseBean subclass, and lets them be passed between Android components as
 * Parcelables. Data writes each LiveTopInfo behind an int presence flag: 1 followed by the record,
 * or a lone 0. Its CREATOR reads the two flags back in the same order, so either notice can be
 * absent. LiveTopInfo writes its eleven fields in a fixed order that its own CREATOR reads back
 * identically, so any added, removed or reordered field must change writeToParcel and
 * createFromParcel together.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * Only the nested Data and LiveTopInfo are Parcelable; this outer bean just carries data.
 */
class LiveCourseTipBean(val data: Data) : BaseBean() {

    data class Data(
        @SerializedName("pop_info")
        val floatingInfo: LiveTopInfo?,
        @SerializedName("banner_info")
        val topTipBannerInfo: LiveTopInfo?
    ): Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): Data {
                    // The floating notice is read before the banner, matching writeToParcel. A
                    // flag of 0 means no record follows, so the next int read is the banner's own
                    // flag.
                    return Data(
                        if (parcel.readInt() != 0) {
                            LiveTopInfo.CREATOR.createFromParcel(parcel)
                        } else {
                            null
                        },
                        if (parcel.readInt() != 0) {
                            LiveTopInfo.CREATOR.createFromParcel(parcel)
                        } else {
                            null
                        }
                    )
                }

                // Used when a typed array of Data is rebuilt; its slots start null and are filled
                // by the caller.
                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(
                        size
                    )
                }
            }
        }

        /**
         * Returns 0 because neither notice holds file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Example: with no floating notice and a banner present, the parcel holds 0, then 1,
            // then the banner's eleven fields. The nested record is written with flags 0, not the
            // caller's flags.
            if (floatingInfo != null) {
                parcel.writeInt(1)
                floatingInfo.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
            if (topTipBannerInfo != null) {
                parcel.writeInt(1)
                topTipBannerInfo.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }
    }

    data class LiveTopInfo(
        @SerializedName("start_timestamp")
        val startTimestamp: String,
        @SerializedName("end_timestamp")
        val endTimestamp: String,
        @SerializedName("teacher_avatar")
        val teacherAvatar: String,
        @SerializedName("course_name")
        val courseName: String,
        @SerializedName("grade")
        val grade: String,
        @SerializedName("content_id")
        val contentId: String,
        @SerializedName("item_id")
        val itemId: String,
        @SerializedName("text")
        val courseDes: String,
        @SerializedName("subsection_id")
        val subsectionId: Long,
        @SerializedName("alert_time_interval_min")
        val alertTime: Int,
        @SerializedName("type")
        val type: Int
    ): Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LiveTopInfo> = object : Parcelable.Creator<LiveTopInfo> {
                override fun createFromParcel(parcel: Parcel): LiveTopInfo {
                    // The arguments are read in the order writeToParcel writes them: eight
                    // strings, then subsectionId as a long, then alertTime and type as ints. Each
                    // string read is asserted non-null with !!.
                    return LiveTopInfo(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readLong(),
                        parcel.readInt(),
                        parcel.readInt()
                    )
                }

                override fun newArray(size: Int): Array<LiveTopInfo?> {
                    return arrayOfNulls(
                        size
                    )
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(startTimestamp)
            parcel.writeString(endTimestamp)
            parcel.writeString(teacherAvatar)
            parcel.writeString(courseName)
            parcel.writeString(grade)
            parcel.writeString(contentId)
            parcel.writeString(itemId)
            parcel.writeString(courseDes)
            // subsectionId is written as a long, so it must be read with readLong. Reading it as
            // an int would shift alertTime and type onto the wrong bytes.
            parcel.writeLong(subsectionId)
            parcel.writeInt(alertTime)
            parcel.writeInt(type)
        }
    }
}
