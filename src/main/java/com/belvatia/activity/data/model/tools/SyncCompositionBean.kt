/*
 * Models a synced composition response: a title, a required sample-essay intro and an optional
 * tutor section, each with media width and height. Both media classes scale their image to the
 * full screen width by aspect ratio and give 0 when there is no URL. TutorInfo also holds mutable
 * expand and height state next to a fixed 220dp limit.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.ScreenUtils

data class SyncCompositionBean(
    val data: Data
) : BaseBean() {
    data class Data(
        /**
         * 题目
         */
        @SerializedName("title") val title: String,
        /**
         * 范文简介
         */
        @SerializedName("intro_info") val introInfo: IntroInfo,
        /**
         * 老师辅导
         */
        @SerializedName("tutor_info") val tutorInfo: TutorInfo?
    )

    data class IntroInfo(
        @SerializedName("intro") val intro: String,
        @SerializedName("intro_media_type") val type: Int,
        @SerializedName("intro_media_width") val mediaWidth: Int,
        @SerializedName("intro_media_height") val mediaHeight: Int,
        @SerializedName("intro_media") val url: String?
    ) {

        val imageRealHeight: Int
            get() {
                //有empty判断就不用null判断了
                if (url.isNullOrEmpty()) {
                    return 0
                }
                // Example: screen width 1080 and media 800x600 give 1080*600/800 = 810. Float math
                // keeps the fraction until toInt truncates it.
                return (ScreenUtils.getScreenWidth() * mediaHeight.toFloat() / mediaWidth).toInt()
            }
    }

    data class TutorInfo(
        @SerializedName("tutor") val tutor: String,
        @SerializedName("tutor_media_type") val type: Int,
        @SerializedName("tutor_media_width") val mediaWidth: Int,
        @SerializedName("tutor_media_height") val mediaHeight: Int,
        @SerializedName("tutor_media") val url: String?,
        /**
         * item高度是否超过限制高度
         */
        var isOverItemLimitHeight:Boolean = true,
        /**
         * 是否是当前是展开状态
         */
        var currentIsOpen:Boolean = false,
        /**
         * item高度
         */
        var itemHeight:Int = 1
    ){
        /**
         * 图片实际高度
         */
        val imageRealHeight: Int
            get() {
                //有empty判断就不用null判断了
                if (url.isNullOrEmpty()) {
                    // A null or empty URL means the item reserves no image height.
                    return 0
                }
                return (ScreenUtils.getScreenWidth() * mediaHeight.toFloat() / mediaWidth).toInt()
            }

        /**
         * Recomputed from 220dp on every read, with no backing field.
         */
        val itemLimitHeight:Int
            get(){
                return DimensionUtils.dpToPx(220f)
            }
    }
}
