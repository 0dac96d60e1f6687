/*
 * Config response that Gson fills with a list of entries, each holding optional image, content and
 * jump URL plus integer type, subtype and online values.
 */
package com.belvatia.activity.data.model.common

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class CommonConfigBean(var data: List<Data>) : BaseBean() {

    data class Data(
            var image: String?,
            var content: String?,
            @SerializedName("entrance_type")
            var type: Int,
            var subtype: Int,
            @SerializedName("jump_url")
            var jumpUrl: String?,
            var online: Int
    )
}
