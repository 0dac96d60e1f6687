/*
 * Models a pop-up response in which Gson fills Data with an integer type and an optional Pop read
 * from pop_data. Data and Pop each implement Parcelable by hand. Data writes a 0/1 marker before
 * handing the parcel to Pop, so Data's creator must read that marker before it calls Pop's
 * creator, in the same order.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class LearningPagePopBean(
    val data: Data
) : BaseBean() {

    data class Data(
        val type: Int,
        @SerializedName("pop_data")
        val pop: Pop?
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(type)
            // The marker int stands in for a missing Pop, so the reader can rebuild null without
            // another field; for example, type 3 with no pop writes 3 and then 0.
            if (pop != null) {
                parcel.writeInt(1)
                pop.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                val type = parcel.readInt()
                // Reads back in write order: the type, then the marker, then Pop's fields only
                // when the marker is non-zero.
                val pop = if (parcel.readInt() != 0) Pop.CREATOR.createFromParcel(parcel) else null
                return Data(type, pop)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Pop(
        val title: String?, //标题
        val subtitle: String?, //副标题 (可以为空)
        val cover: String?,//图片链接 (可以为空)
        val button: String?,//按钮
        val path: String?,//按钮跳转的缩略路径
        val id: Long
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(subtitle)
            parcel.writeString(cover)
            parcel.writeString(button)
            parcel.writeString(path)
            parcel.writeLong(id)
        }

        companion object CREATOR : Parcelable.Creator<Pop> {
            /**
             * Fields are read in the exact order writeToParcel wrote them: five strings, any of
             * which may be null, then the id.
             */
            override fun createFromParcel(parcel: Parcel): Pop {
                return Pop(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<Pop?> {
                return arrayOfNulls(size)
            }
        }
    }
}
