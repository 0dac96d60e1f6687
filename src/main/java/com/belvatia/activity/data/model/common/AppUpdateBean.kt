/*
 * Models an app update response whose Data holds a title, detail text, optional download and dump
 * URLs, two flags and a release id. Data implements Parcelable by hand, so it can be written to a
 * Parcel and rebuilt from it.
 */
package com.belvatia.activity.data.model.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class AppUpdateBean(val data: Data) : BaseBean() {

    data class Data(@SerializedName("title") val title: String,
                    @SerializedName("update_content_detail") val updateContentDetail: String,
                    @SerializedName("down_url") val downUrl: String?,
                    @SerializedName("dump_url") val dumpUrl: String?,
                    @SerializedName("force_upgrade") val forceUpgrade: Boolean,
                    @SerializedName("show_popup") val showPopup: Boolean,
                    @SerializedName("app_release_info_id") val appReleaseInfoId: Long) : Parcelable {
        /**
         * Zero means the parcel holds no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * A Parcel stores values by position, not by name, so this write order must match the read
         * order in createFromParcel exactly.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(updateContentDetail)
            parcel.writeString(downUrl)
            parcel.writeString(dumpUrl)
            // Booleans are stored as Ints 1 or 0, and createFromParcel turns any nonzero value
            // back into true.
            parcel.writeInt(if (forceUpgrade) 1 else 0)
            parcel.writeInt(if (showPopup) 1 else 0)
            parcel.writeLong(appReleaseInfoId)
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                // Title and updateContentDetail are asserted non-null, so a null read for either
                // of them throws here.
                return Data(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }
}
