package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * One page of a composition list (search, grade, material type or textbook model texts).
 */
data class CompositionListBean(
        var data: CompositionListData
) : BaseBean() {

    data class CompositionListData(
            @SerializedName("item_list")
            var itemList: List<Item>
    )

    /**
     * locked items open only for VIP users; isVip and quality pick the title badges.
     */
    data class Item(
            var id: Int,
            var title: String?,
            var content: String,
            var tag: Tag?,
            @SerializedName("is_vip")
            var isVip: Boolean,
            var quality: Boolean,
            var locked: Boolean
    )

    /**
     * Labels under the title; an empty one is hidden.
     */
    data class Tag(
            @SerializedName("grade_text")
            var gradeText: String?,
            @SerializedName("words_num")
            var wordsNum: String?,
            var type: String?
    )
}
