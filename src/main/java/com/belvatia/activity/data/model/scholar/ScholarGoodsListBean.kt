/*
 * Models a JSON response holding a list of goods. Each item maps snake_case keys such as
 * vip_price, gift_id and only_left onto Kotlin properties through @SerializedName, and the
 * envelope extends BaseBean.
 */
package com.belvatia.activity.data.model.scholar

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class ScholarGoodsListBean(
        val data: List<Goods>
) : BaseBean() {

    data class Goods(
            @SerializedName("vip_price")
            val vipPrice: String,
            @SerializedName("img_url")
            val image: String,
            @SerializedName("sold_out")
            val soldOut: Boolean,
            @SerializedName("gift_id")
            val id: Int,
            @SerializedName("only_left")
            val onlyLeft: Int?,
            @SerializedName("title")
            val title: String,
            @SerializedName("is_new")
            val isNew: Boolean,
            @SerializedName("is_hot")
            val isHot: Boolean,
            @SerializedName("price")
            val price: String,
            @SerializedName("tips")
            val tips: String?
    )
}
