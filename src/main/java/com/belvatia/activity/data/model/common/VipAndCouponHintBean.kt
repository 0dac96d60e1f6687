/*
 * Holds an optional hint-popup response; data is nullable, so a reply without that object
 * deserializes to null. Gson maps the JSON keys onto Data. Data is Parcelable with six fields
 * written and read in the same fixed order. The companion constants give integer codes for the
 * hint kinds.
 */
package com.belvatia.activity.data.model.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class VipAndCouponHintBean(
    val data: Data?
) : BaseBean() {

    data class Data(
        @SerializedName("coupon_name")
        val couponName: String?,
        @SerializedName("expire_date")
        val expireDate: String?,
        @SerializedName("coupon_remark")
        val couponRemark: String?,
        @SerializedName("value")
        val value: String?,
        @SerializedName("img_url")
        val imgUrl: String?,
        @SerializedName("window_type")
        val windowType: Int
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(couponName)
            parcel.writeString(expireDate)
            parcel.writeString(couponRemark)
            parcel.writeString(value)
            parcel.writeString(imgUrl)
            // windowType is a non-null Int, so it is written directly with no presence flag. A
            // JSON reply missing window_type would leave it at 0 after Gson deserialization, which
            // matches none of the codes 1 to 4.
            parcel.writeInt(windowType)
        }

        class Creator : Parcelable.Creator<Data> {
            override fun createFromParcel(source: Parcel): Data {
                return with(source) {
                    // These are positional reads: five strings then one int, exactly as
                    // writeToParcel emits them.
                    Data(
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readString(),
                        readInt()
                    )
                }
            }
            override fun newArray(size: Int) = arrayOfNulls<Data>(size)
        }
        companion object {
            @JvmField
            val CREATOR : Parcelable.Creator<Data> = Creator()
        }
    }

    /**
     * These codes run from 1 to 4. Nothing in this file ties them to windowType.
     */
    companion object {
        // 优惠券过期
        const val COUPON_EXPIRED = 1
        // 领取优惠券
        const val GET_COUPON = 2
        // VIP即将到期
        const val VIP_EXPIRED_SOON = 3
        // VIP已经过期
        const val VIP_ALREADY_EXPIRED = 4
    }
}
