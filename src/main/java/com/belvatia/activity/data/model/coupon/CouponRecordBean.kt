/*
 * Holds a Gson-parsed list of coupon records, each with ids, title, price, code, status, and start
 * and end dates kept as plain strings. Unlike CouponBean, nothing here is Parcelable.
 */
package com.belvatia.activity.data.model.coupon

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class CouponRecordBean(val data: List<Data>) : BaseBean() {
    data class Data(
            @SerializedName("id")
            var id: Int,
            @SerializedName("batch_id")
            var batch_id: Int,
            @SerializedName("title")
            var title: String,
            @SerializedName("price")
            var price: Double,
            @SerializedName("code")
            var code: String,
            @SerializedName("status")
            var status: Int,
            @SerializedName("start_date")
            var startDate: String,
            @SerializedName("end_date")
            var endDate: String
    )
}
