/*
 * Holds a user's account and profile fields, which Gson fills from the JSON keys given in
 * @SerializedName, and carries them between Android components as a Parcelable. writeToParcel
 * writes the fields in one fixed order, and createFromParcel reads them back by position in that
 * same order, so both must change together. A nullable Int or Boolean is written as a presence
 * flag followed by its value. Strings are written directly, and non-null Booleans are written as a
 * single int.
 */
package com.belvatia.activity.data.model.common

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The companion object is named CREATOR and acts as the Parcelable creator.
 */
@SuppressLint("ParcelCreator")
data class LoginData(
    @SerializedName("star_num")
    var star: Int?,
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
    @SerializedName("login_token")
    var loginToken: String?,
    @SerializedName(value = "is_new_user")
    var newUser: Boolean = false,
    @SerializedName(value = "has_guide")
    var hasGuide: Boolean = false
) : Parcelable {

    /**
     * The write order must match the constructor argument order that createFromParcel reads. For
     * example, star = 5 writes 1 then 5, while star = null writes only 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (star != null) {
            parcel.writeInt(1)
            parcel.writeInt(star!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(uid)
        parcel.writeString(hjzId)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(gender)
        parcel.writeString(portrait)
        parcel.writeString(location)
        parcel.writeString(province)
        parcel.writeString(city)
        // admin is non-null, so it gets no presence flag, only 1 or 0.
        parcel.writeInt(if (admin) 1 else 0)
        // isVip has three states: null writes 0, true writes 1 then 1, and false writes 1 then 0.
        if (isVip != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isVip!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(chinese)
        parcel.writeString(math)
        parcel.writeString(english)
        parcel.writeString(grade)
        parcel.writeString(gradeCode)
        if (isWxBinding != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isWxBinding!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(loginToken)
        // newUser and hasGuide are non-null, so each is one int, and they are the last two values
        // in the parcel.
        parcel.writeInt(if (newUser) 1 else 0)
        parcel.writeInt(if (hasGuide) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoginData> {
        /**
         * Values are read by position, and this relies on Kotlin evaluating arguments left to
         * right so that each flag is read before its value. Adding or moving a field on only one
         * side shifts every later read.
         */
        override fun createFromParcel(parcel: Parcel): LoginData {
            // Nullable values are preceded by a presence flag (0 = null)
            return LoginData(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        /**
         * Returns an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<LoginData?> {
            return arrayOfNulls(size)
        }
    }
}
