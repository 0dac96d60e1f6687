/*
 * Gson model for one reading book in a list. Its integer fields type, hasBought and status are
 * compared against the companion constants.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName

data class ReadingBookBean(
    @SerializedName("book_id")
    var id: Int,
    @SerializedName("cover_url")
    var cover: String,
    @SerializedName("book_name")
    var name: String,
    var subject: Int,
    var grade: Int,
    var version: Int,
    var term: Int,
    @SerializedName("original_id")
    var originId: Long,
    @SerializedName("expire_days")
    var expireDays: Int = -1,
    @SerializedName("has_bought")
    var hasBought: Int,
    var type: Int,
    @SerializedName("status")
    var status: Int,
    @SerializedName("status_name")
    var statusName: String?,
    @SerializedName("redirect_url")
    var redirectUrl: String?,
    @SerializedName("pay_order_url")
    var payOrderUrl: String?,
    var isGuideItem: Boolean = false
) {
    companion object {
        const val TYPE_RJS = 1
        const val TYPE_FREE = 2

        /**
         * hasBought is an integer flag rather than a Boolean, so a value other than 0 or 1 matches
         * neither constant.
         */
        const val NOT_BUY = 0 //未购买
        const val BOUGHT = 1 //已购买

        /**
         * Status values start at 1, so a status of 0 from the server matches neither constant.
         */
        const val STATUS_ADDED = 2 //已加入
        const val STATUS_NOT_ADD = 1 //未加入
    }
}
