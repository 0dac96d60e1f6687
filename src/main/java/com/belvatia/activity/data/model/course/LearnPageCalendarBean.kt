/*
 * Models a learning-calendar payload: total sign-in days, a start and end month, and a list of
 * months, each with course type codes and two lists of date strings. Gson fills the fields by
 * their SerializedName keys. Month and Data also implement Parcelable by hand. Data writes each
 * month inline through Month.writeToParcel and reads them back with the Month parcel constructor,
 * so both classes' write and read orders must stay in step.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

class LearnPageCalendarBean(
    val data: Data
): BaseBean() {
    data class Month(@SerializedName("month") val month: String,
                     @SerializedName("type_list") val courseTypeList: List<Int>?,
                     @SerializedName("sign_date_list") val signDateList: List<String>?,
                     @SerializedName("empty_course_date_list") val emptyCourserDateList: List<String>?) : Parcelable{
        /**
         * Reads fields in the same order writeToParcel writes them, and the `!!` throws if the
         * month string was written as null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            // a non-zero flag marks a present course type list
            if (parcel.readInt() != 0)parcel.run {
                val size = readInt()
                val list = ArrayList<Int>(size)
                for (i in 0 until size){
                    list.add(readInt())
                }
                return@run list
            } else null,
            parcel.createStringArrayList(),
            parcel.createStringArrayList()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(month)
            // A present list is written as 1, then its size, then each value, so [3, 5] becomes 1,
            // 2, 3, 5. A null list is written as a lone 0, so null and empty lists stay distinct
            // after a round trip.
            if (courseTypeList != null) {
                parcel.writeInt(1)
                parcel.writeInt(courseTypeList.size)
                courseTypeList?.forEach {
                    parcel.writeInt(it)
                }
            }else{
                parcel.writeInt(0)
            }
            // writeStringList and createStringArrayList keep a null list as null.
            parcel.writeStringList(signDateList)
            parcel.writeStringList(emptyCourserDateList)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Month> {
                override fun createFromParcel(parcel: Parcel): Month {
                    return Month(parcel)
                }

                override fun newArray(size: Int): Array<Month?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    data class Data(@SerializedName("total_sign_days") val signTotalDays: Int,
                    @SerializedName("month_list") val monthList: List<Month>,
                    @SerializedName("end_month") val endDate: String,
                    @SerializedName("start_month") val startDate: String
                    ) : Parcelable{
        /**
         * Months are read as a count followed by that many Month(this) calls, not through CREATOR.
         * This matches writeToParcel, which writes no per-item null marker, so monthList cannot
         * hold null entries.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.run {
                val size = readInt()
                val list = ArrayList<Month>(size)
                for (i in 0 until size){
                    list.add(Month(this))
                }
                return@run list
            },
            parcel.readString()!!,
            parcel.readString()!!
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(signTotalDays)
            parcel.writeInt(monthList.size)
            monthList.forEach {
                it.writeToParcel(parcel, 0)
            }
            // Written end first, then start, to match the constructor's positional reads.
            parcel.writeString(endDate)
            parcel.writeString(startDate)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): Data {
                    return Data(parcel)
                }

                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
