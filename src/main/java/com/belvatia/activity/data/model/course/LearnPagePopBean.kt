/*
 * Models a learning-page pop-up response that Gson fills from JSON. The top-level bean wraps data,
 * which wraps pop_data; PopData holds the display text, links, an optional page index and an
 * optional course list. PopData and Courses implement Parcelable by hand, so each writeToParcel
 * and its matching Parcel constructor must handle fields in the same order and with the same null
 * flags. PopData nests its courses by writing a count and then each Courses in turn, and reads
 * them back through Courses.createFromParcel. getIdList turns the unselected courses into a JSON
 * array string.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import org.json.JSONArray

data class LearnPagePopBean(
    val data: Data
) : BaseBean() {

    data class Data(
        @SerializedName("pop_data")
        val popData: PopData
    )

    data class PopData(
        @SerializedName("id")
        val id: Int?,
        @SerializedName("type")
        val type: Int?,
        @SerializedName("image")
        val image: String?,
        @SerializedName("title")
        val title: String?,
        @SerializedName("sub_title")
        val subTitle: String?,
        @SerializedName("main_btn_text")
        val mainBtnText: String?,
        @SerializedName("sub_btn_text")
        val subBtnText: String?,
        @SerializedName("name")
        val name: String?,
        @SerializedName("wechat_id")
        val wechatId: String?,
        @SerializedName("content")
        val content: String?,
        @SerializedName("desc")
        val desc: String?,
        @SerializedName("button_text")
        val button_text: String?,
        @SerializedName("url")
        val url: String?,
        @SerializedName("app_path")
        val appPath: String?,
        @SerializedName("recommend_page_index")
        val recommendPageIndex: Int?,
        @SerializedName("hint")
        val hint: String?,
        @SerializedName("course")
        val courses: List<Courses>?
    ) : Parcelable {
        /**
         * Collects goodsId from every course whose courseSelected is false, in list order. For
         * example, courses with ids 3 (selected) and 5 (unselected) give "[5]". A null or empty
         * course list gives "[]".
         */
        fun getIdList(): String {
            val arr = JSONArray()
            courses?.forEach {
                if (!it.courseSelected) {
                    arr.put(it.goodsId)
                }
            }
            return arr.toString()
        }

        /**
         * Reads values in exactly the order writeToParcel writes them. A nullable Int is read as a
         * flag followed by a value only when the flag is non-zero, so adding, removing or
         * reordering a field on one side shifts every later read.
         */
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            if (parcel.readInt() != 0) ArrayList<Courses>().apply {
                // The count is read only after a non-zero presence flag, which matches the
                // 1-then-size sequence written for a non-null list.
                val size = parcel.readInt()
                repeat(size) {
                    add(Courses.createFromParcel(parcel))
                }
            } else null
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A nullable Int is written as a presence flag, then its value. For example, id 7
            // writes 1 then 7, and a null id writes only 0. The constructor reads the flag first
            // to decide whether a second int follows.
            if (id != null) {
                parcel.writeInt(1)
                parcel.writeInt(id)
            } else {
                parcel.writeInt(0)
            }
            if (type != null) {
                parcel.writeInt(1)
                parcel.writeInt(type)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(image)
            parcel.writeString(title)
            parcel.writeString(subTitle)
            parcel.writeString(mainBtnText)
            parcel.writeString(subBtnText)
            parcel.writeString(name)
            parcel.writeString(wechatId)
            parcel.writeString(content)
            parcel.writeString(desc)
            parcel.writeString(button_text)
            parcel.writeString(url)
            parcel.writeString(appPath)
            if (recommendPageIndex != null) {
                parcel.writeInt(1)
                parcel.writeInt(recommendPageIndex)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(hint)
            // A null list writes only 0 and reads back as null. An empty list writes 1 then 0 and
            // reads back as an empty ArrayList, so null and empty stay distinct after a round
            // trip.
            if (courses != null) {
                parcel.writeInt(1)
                parcel.writeInt(courses.size)
                courses.forEach {
                    // Each course writes its fields inline with no type or length header, so the
                    // reader must know these are Courses and call Courses.createFromParcel the
                    // same number of times.
                    it.writeToParcel(parcel, 0)
                }
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The companion is named CREATOR because Android looks up the Parcelable creator by that
         * field name.
         */
        companion object CREATOR : Parcelable.Creator<PopData> {
            override fun createFromParcel(parcel: Parcel): PopData {
                return PopData(parcel)
            }

            override fun newArray(size: Int): Array<PopData?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Courses(
        @SerializedName("goods_id")
        val goodsId: Int?,
        @SerializedName("title")
        val title: String,
        @SerializedName("subject")
        val subject: Int,
        @SerializedName("grade")
        val grade: String?,
        @SerializedName("edition")
        val edition: String?,
        @SerializedName("course_finish")
        val courseFinish: Boolean = false,
        @SerializedName("course_selected")
        val courseSelected: Boolean = false
    ) : Parcelable {
        /**
         * Mirrors writeToParcel field by field. Title is non-null in this class, so parcels
         * written by writeToParcel always carry a string there; a parcel that holds a null string
         * at that position makes the !! throw.
         */
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readInt() != 0
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (goodsId != null) {
                parcel.writeInt(1)
                parcel.writeInt(goodsId)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(title)
            parcel.writeInt(subject)
            parcel.writeString(grade)
            parcel.writeString(edition)
            // Booleans are written as 1 or 0 and read back with != 0.
            parcel.writeInt(if (courseFinish) 1 else 0)
            parcel.writeInt(if (courseSelected) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Courses> {
            override fun createFromParcel(parcel: Parcel): Courses {
                return Courses(parcel)
            }

            override fun newArray(size: Int): Array<Courses?> {
                return arrayOfNulls(size)
            }
        }
    }
}
