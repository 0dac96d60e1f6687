/*
 * Response model extending BaseBean; its nested Data exposes the JSON key promote_qrcode as the
 * String codeImage.
 */
package com.belvatia.activity.data.model.mine

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class PromoteCodeBean(val data: Data) : BaseBean() {
    data class Data(
            @SerializedName("promote_qrcode")
            val codeImage: String
    )
}
