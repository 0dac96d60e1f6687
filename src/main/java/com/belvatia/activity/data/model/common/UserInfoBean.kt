/*
 * Holds a user-profile response whose nested Data record Gson fills from snake_case JSON keys
 * through the SerializedName annotations. Data is Parcelable so it can travel in a Bundle or
 * Intent. writeToParcel writes fields in one fixed order, and Creator.createFromParcel reads them
 * back positionally into the constructor. The two sequences must therefore stay in lockstep.
 */
package com.belvatia.activity.data.model.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class UserInfoBean(
    val data: Data
) : BaseBean() {

    data class Data(
        var uid: String? = "",
        @SerializedName("hjz_id")
        var hjzId: String?,
        @SerializedName("nickname")
        var name: String? = "",
        @SerializedName("phone_number")
        var phone: String? = "",
        var gender: String? = "",
        var portrait: String? = "",
        var location: String? = "",
        var province: String? = "",
        var city: String? = "",
        @SerializedName("is_admin")
        var admin: Boolean,
        @SerializedName("is_vip")
        var isVip: Boolean? = false,
        @SerializedName("yw_edition")
        var chinese: String?,
        @SerializedName("sx_edition")
        var math: String?,
        @SerializedName("yy_edition")
        var english: String?,
        var grade: String? = "",
        @SerializedName("grade_code")
        var gradeCode: String?,
        @SerializedName("has_weixin_binding")
        var isWxBinding: Boolean?,
        @SerializedName("is_new_user")
        var newUser: Boolean = false,
        @SerializedName("has_guide")
        var hasGuide: Boolean
    ) : Parcelable {

        override fun describeContents() = 0

        /**
         * The write order must match the constructor's parameter order, because the Creator reads
         * values back positionally with no keys. A field added, removed or moved in one place but
         * not the other shifts every later read.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(uid)
            parcel.writeString(hjzId)
            parcel.writeString(name)
            parcel.writeString(phone)
            parcel.writeString(gender)
            parcel.writeString(portrait)
            parcel.writeString(location)
            parcel.writeString(province)
            parcel.writeString(city)
            parcel.writeInt(if (admin) 1 else 0)
            // A nullable Boolean takes one or two ints: a presence flag, then the value only when
            // present. So null gives 0, true gives 1,1, and false gives 1,0.
            if (isVip == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(if (isVip == true) 1 else 0)
            }
            parcel.writeString(chinese)
            parcel.writeString(math)
            parcel.writeString(english)
            parcel.writeString(grade)
            parcel.writeString(gradeCode)
            if (isWxBinding == null) parcel.writeInt(0)
            else {
                parcel.writeInt(1)
                parcel.writeInt(if (isWxBinding == true) 1 else 0)
            }
            parcel.writeInt(if (newUser) 1 else 0)
            parcel.writeInt(if (hasGuide) 1 else 0)
        }

        class Creator : Parcelable.Creator<Data> {
            override fun createFromParcel(source: Parcel): Data {
                return with(source) {
                    // The arguments are evaluated left to right, which keeps the reads in write
                    // order. For the two nullable Booleans, the second readInt runs only when the
                    // flag was nonzero, mirroring the one-or-two-int encoding.
                    Data(
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readInt() != 0,
                        if (readInt() != 0) readInt() != 0 else null,
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        if (readInt() != 0) readInt() != 0 else null,
                        readInt() != 0,
                        readInt() != 0
                    )
                }
            }

            override fun newArray(size: Int) = arrayOfNulls<Data?>(size)
        }

        companion object {
            @JvmField
            val CREATOR : Parcelable.Creator<Data> = Creator()
        }
    }
}
