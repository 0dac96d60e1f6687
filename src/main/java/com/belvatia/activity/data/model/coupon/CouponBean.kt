/*
 * Models a JSON coupon response that Gson fills through the SerializedName keys, and lets the
 * nested Data, CouponInfo and Coupon objects travel through Android Parcels. Data writes its two
 * strings and then has CouponInfo append itself inline, and CouponInfo in turn appends each
 * Coupon. Reading therefore follows exactly the same nesting and field order. Nullable ints and
 * the coupon list are each preceded by a presence flag.
 */
package com.belvatia.activity.data.model.coupon

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class CouponBean(val data: Data) : BaseBean() {
    data class Data(
            @SerializedName("image")
            var image: String?,
            @SerializedName("url")
            var url: String,
            @SerializedName("coupon_info")
            var couponInfo: CouponInfo
    ) : Parcelable {
        /**
         * Reads fields in the order writeToParcel wrote them. CouponInfo is read inline from the
         * current parcel position with no null marker, so couponInfo never comes back null. The !!
         * on url fails only if that parcel slot holds null.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString()!!,
                CouponInfo.CREATOR.createFromParcel(parcel)) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(image)
            parcel.writeString(url)
            // Nested inline rather than through writeParcelable, which is why the constructor
            // calls CouponInfo.CREATOR directly.
            couponInfo.writeToParcel(parcel, 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR provides the static CREATOR field that Android looks up
         * when unparceling Data.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class CouponInfo(
            @SerializedName("latest_expire_time")
            var latestExpireTime: Int,
            @SerializedName("coupon_list")
            var couponList: List<Coupon>?
    ) : Parcelable {
        // The list is preceded by a presence flag, then its size
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                if (parcel.readInt() != 0) {
                    // The count written by writeToParcel. A list of two coupons is stored as the
                    // expire time, then 1, then 2, then both coupons in order.
                    val size = parcel.readInt()
                    val list = ArrayList<Coupon>(size)
                    repeat(size) {
                        list.add(Coupon.CREATOR.createFromParcel(parcel))
                    }
                    list
                } else {
                    null
                }) {
        }

        /**
         * An empty list still writes flag 1 and size 0, so it comes back as an empty list. Null
         * writes only flag 0 and comes back as null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(latestExpireTime)
            val list = couponList
            if (list != null) {
                parcel.writeInt(1)
                parcel.writeInt(list.size)
                for (coupon in list) {
                    coupon.writeToParcel(parcel, 0)
                }
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<CouponInfo> {
            override fun createFromParcel(parcel: Parcel): CouponInfo {
                return CouponInfo(parcel)
            }

            override fun newArray(size: Int): Array<CouponInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Every field is nullable, so each one can round-trip through a parcel as null.
     */
    data class Coupon(
            @SerializedName("name")
            var name: String?,
            @SerializedName("desc")
            var desc: String?,
            @SerializedName("value")
            var value: Int?,
            @SerializedName("expire_time")
            var expire_time: Int?,
            @SerializedName("vip_type")
            var vip_type: Int?
    ) : Parcelable {
        // Each nullable Int is written as a presence flag followed by the value
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null) {
        }

        /**
         * The order must stay name, desc, value, expire_time, vip_type to match the constructor.
         * For value 500 with the other two null, the ints written are 1, 500, 0, 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeString(desc)
            val value = this.value
            if (value != null) {
                parcel.writeInt(1)
                parcel.writeInt(value)
            } else {
                parcel.writeInt(0)
            }
            val expire_time = this.expire_time
            if (expire_time != null) {
                parcel.writeInt(1)
                parcel.writeInt(expire_time)
            } else {
                parcel.writeInt(0)
            }
            val vip_type = this.vip_type
            if (vip_type != null) {
                parcel.writeInt(1)
                parcel.writeInt(vip_type)
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Coupon> {
            override fun createFromParcel(parcel: Parcel): Coupon {
                return Coupon(parcel)
            }

            override fun newArray(size: Int): Array<Coupon?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Codes 1, 2 and 3 are declared out of numeric order, so compare against these constants
     * rather than relying on their position.
     */
    companion object {
        const val TYPE_ONE_YEAR = 3
        const val TYPE_FOREVER = 1
        const val TYPE_TWO_YEAR = 2
    }
}
