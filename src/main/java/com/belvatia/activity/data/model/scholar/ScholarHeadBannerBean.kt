/*
 * Holds a parsed list of header banners, each with an image, a title and a link read from the
 * jump_link key.
 */
package com.belvatia.activity.data.model.scholar

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class ScholarHeadBannerBean(
        val data: List<Data>
) : BaseBean() {

    data class Data(
            val image: String,
            val title: String,
            @SerializedName("jump_link")
            val link: String
    )
}
