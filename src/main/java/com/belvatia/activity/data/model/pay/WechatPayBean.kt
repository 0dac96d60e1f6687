package com.belvatia.activity.data.model.pay

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class WechatPayBean(
        var data: Data
) : BaseBean() {

    /**
     * The unified order's fields that PayUtil copies into the WeChat PayReq.
     */
    data class Data(
            var appid: String?,
            var partnerid: String?,
            var prepayid: String?,
            var noncestr: String?,
            var timestamp: String?,
            @SerializedName("package")
            var wxPackage: String?,
            var sign: String?
    )
}
