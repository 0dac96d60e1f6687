/*
 * Turns a parsed response of units, each holding compositions, into one flat row list for a
 * multi-type list adapter. getList walks the units in order. For each unit it adds a title row,
 * then one item row per composition. Each row is tagged with DATA_TYPE_TITLE or DATA_TYPE_ITEM,
 * and getItemType hands that tag to the adapter to pick the row layout.
 */
package com.belvatia.activity.data.model.tools

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

class CompositionNewHomeBean(
    val data: Data
) : BaseBean() {

    /**
     * Builds a new list on each call. For example, two units with 3 and 0 compositions give 5
     * rows: title, item, item, item, title.
     */
    fun getList(): ArrayList<Item> {
        val result = ArrayList<Item>()
        // A null or empty unit list gives an empty result rather than a failure.
        if (data.compositionUnitList.isNullOrEmpty()) {
            return result
        }

        data.compositionUnitList?.forEach { unitInfo ->
            val titleItem = Item().apply {
                type = DATA_TYPE_TITLE
                title = unitInfo.unitTitle
            }
            result.add(titleItem)

            // A unit whose composition list is null still gets its title row, just with no item
            // rows after it.
            unitInfo.compositionList?.forEach {
                val item = Item().apply {
                    type = DATA_TYPE_ITEM
                    // Builds a new CompositionItemInfo from the same five fields instead of
                    // storing the parsed object.
                    itemInfo = CompositionItemInfo(it.title, it.intro, it.intro_media_type, it.intro_media,it.contentId)
                }
                result.add(item)
            }
        }

        return result
    }

    data class Data(
        @SerializedName("composition_list")
        val compositionUnitList: List<CompositionUnitInfo>?,
        @SerializedName("grade_info")
        val gradeInfo: GradeInfo?
    )

    data class CompositionUnitInfo(
        @SerializedName("unit_title")
        val unitTitle: String,
        @SerializedName("compositions")
        val compositionList: List<CompositionItemInfo>?
    )

    data class CompositionItemInfo(
        @SerializedName("title")
        val title: String,
        @SerializedName("intro")
        val intro: String,
        @SerializedName("intro_media_type")
        val intro_media_type: Int?,
        @SerializedName("intro_media")
        val intro_media: String?,
        @SerializedName("content_id")
        val contentId: Int
    )

    data class GradeInfo(
        @SerializedName("grade")
        val grade: Int,
        @SerializedName("term")
        val term: Int
    )

    /**
     * Title rows set only title, and item rows set only itemInfo; the other field keeps its
     * default.
     */
    class Item : MultiItemEntity {
        var itemInfo: CompositionItemInfo? = null
        var type: Int = 0
        var title: String = ""

        /**
         * Must return one of the companion constants, or the adapter has no matching layout for
         * the row.
         */
        override fun getItemType(): Int = type
    }

    companion object {
        const val DATA_TYPE_TITLE = 1
        const val DATA_TYPE_ITEM = 2
    }
}
