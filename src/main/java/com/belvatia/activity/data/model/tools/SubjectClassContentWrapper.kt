/*
 * Wraps one row for a multi-type list adapter, where getItemType derives the row's view type from
 * which optional fields are set.
 */
package com.belvatia.activity.data.model.tools

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.belvatia.activity.data.model.common.BannerImagesBean

data class SubjectClassContentWrapper(var camp : BannerImagesBean.Banner? = null,
                                      var content: SubjectClassContentBean.Content? = null,
                                      var videos: List<SubjectClassContentBean.Content>? = null,
                                      var title: String? = null,
                                      var subTitle: String? = null) : MultiItemEntity {

    override fun getItemType(): Int {
        // The checks run in order camp, videos, content. A wrapper with both videos and content
        // set counts as VIDEOS, and one with only title or subTitle set is HEAD.
        return when {
            camp != null -> CAMP_AD
            videos != null -> VIDEOS
            content != null -> ITEM
            else -> HEAD
        }
    }

    companion object {
        const val HEAD = 1

        const val ITEM = 0

        const val VIDEOS = 2

        const val CAMP_AD = 4
    }

}
