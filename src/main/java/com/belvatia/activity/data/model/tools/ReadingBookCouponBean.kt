/*
 * Holds a list of reading-book coupons from a response, and makes each coupon Parcelable by
 * writing its fields in a fixed order and rebuilding it from the Parcel in that same order.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class ReadingBookCouponBean(var data: List<Data>?) : BaseBean() {

    companion object {

        const val COUPON_AVAILABLE = 1 //可使用，优惠券
        const val COUPON_USED = 2 //已使用
        const val COUPON_EXPIRED = 3 //已过期
    }

    data class Data(
        var name: String, //名字
        var value: String, //价值
        var status: Int, //状态： 1：已领取未使用 2：已使用 3：过期
        @SerializedName("start_time")
        var startTime: String, //开始时间
        @SerializedName("end_time")
        var endTime: String //过期时间
    ): Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
                override fun createFromParcel(source: Parcel) = Data(source)
                override fun newArray(size: Int) = arrayOfNulls<Data>(size)
            }
        }

        override fun describeContents() = 0

        /**
         * The write order here must match the reads in the private constructor below exactly;
         * swapping two writeString calls would silently swap, for example, name and value on the
         * receiving side.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeString(name)
            writeString(value)
            writeInt(status)
            writeString(startTime)
            writeString(endTime)
        }

        /**
         * Each readString is forced non-null with !!, so a Parcel that carries a null string
         * throws here instead of producing a coupon with a null field.
         */
        private constructor(source: Parcel) : this(
                source.readString()!!,
                source.readString()!!,
                source.readInt(),
                source.readString()!!,
                source.readString()!!
        )
    }
}
