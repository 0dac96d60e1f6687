/*
 * Holds a study plan's sign tickets, progress counts, server time, sign status, flag and course
 * list, with field names mapped from JSON by Gson's SerializedName, and carries it across Parcels.
 * writeToParcel and CREATOR.createFromParcel must keep the same field order. Each nullable value
 * is preceded by an int flag, 1 for present or 0 for null. The course list writes its flag, then
 * its size, then each StudyCourseBean through that class's own parcel code.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StudyPlanData(
    @SerializedName("fix_sign_tickets_num")
    var signTicketsNum: Int,
    @SerializedName("finished")
    var finishNum: Int?,
    @SerializedName("total")
    var totalNum: Int?,
    @SerializedName("server_time")
    var serverTime: String?,
    @SerializedName("sign_status")
    var signStatus: Int?,
    @SerializedName("is_xby")
    var isXby: Boolean?,
    @SerializedName("subsection_list")
    var courseList: List<StudyCourseBean>?
) : Parcelable{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StudyPlanData> = object : Parcelable.Creator<StudyPlanData> {
            override fun createFromParcel(parcel: Parcel): StudyPlanData {
                return StudyPlanData(
                    parcel.readInt(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                    if (parcel.readInt() != 0) ArrayList<StudyCourseBean>().apply {
                        // The size read here drives the count, so a list of 3 runs i = 3, 2, 1 and
                        // reads three beans in their written order.
                        for (i in parcel.readInt() downTo 1) {
                            add(StudyCourseBean.CREATOR.createFromParcel(parcel))
                        }
                    } else null
                )
            }

            override fun newArray(size: Int): Array<StudyPlanData?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with (dest) {
            // signTicketsNum is non-null, so it is written bare with no presence flag, matching
            // the first plain readInt in createFromParcel.
            writeInt(signTicketsNum)
            if (finishNum != null) {
                writeInt(1)
                writeInt(finishNum!!)
            } else {
                writeInt(0)
            }
            if (totalNum != null) {
                writeInt(1)
                writeInt(totalNum!!)
            } else {
                writeInt(0)
            }
            writeString(serverTime)
            if (signStatus != null) {
                writeInt(1)
                writeInt(signStatus!!)
            } else {
                writeInt(0)
            }
            if (isXby != null) {
                writeInt(1)
                // Parcel has no Boolean writer here, so true is encoded as 1 and false as 0.
                writeInt(if (isXby!!) 1 else 0)
            } else {
                writeInt(0)
            }
            if (courseList != null) {
                writeInt(1)
                writeInt(courseList!!.size)
                courseList!!.forEach {
                    it.writeToParcel(this, 0)
                }
            } else {
                writeInt(0)
            }
        }
    }
}
