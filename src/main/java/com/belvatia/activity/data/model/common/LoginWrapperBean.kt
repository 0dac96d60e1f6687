/*
 * Bundles a login result into one Parcelable: whether the user is registered, the login type,
 * optional LoginData, and optional third-party id, name, union id and portrait. The secondary
 * constructor reads the fields in exactly the order writeToParcel writes them.
 */
package com.belvatia.activity.data.model.common

import android.os.Parcel
import android.os.Parcelable

data class LoginWrapperBean(var registered: Boolean,
                            var loginType: String,
                            var data: LoginData?,
                            var thirdId: String?,
                            var thirdName: String?,
                            var unionId: String?,
                            var thirdPortrait: String?) : Parcelable {
    /**
     * registered is decoded as true only when the int is 1. loginType is read with !!, so a null
     * string in the parcel throws.
     */
    constructor(source: Parcel) : this(
        1 == source.readInt(),
        source.readString()!!,
        source.readParcelable<LoginData>(LoginData::class.java.classLoader),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt((if (registered) 1 else 0));
        writeString(loginType)
        // The nested LoginData is read back with LoginData's class loader, and a null data value
        // comes back as null.
        writeParcelable(data, 0)
        writeString(thirdId)
        writeString(thirdName)
        writeString(unionId)
        writeString(thirdPortrait)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginWrapperBean> = object : Parcelable.Creator<LoginWrapperBean> {
            override fun createFromParcel(source: Parcel): LoginWrapperBean = LoginWrapperBean(source)
            override fun newArray(size: Int): Array<LoginWrapperBean?> = arrayOfNulls(size)
        }
    }
}
