/*
 * Banner-entrance response that Gson fills from JSON, with @SerializedName mapping snake_case keys
 * onto Kotlin names. Data lists each BannerEntrance, each entrance may hold a list of BannerImage,
 * and each image may carry Params, which nest optional TextInfo and a list of Distribution.
 */
package com.belvatia.activity.data.model.common

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class BannerEntranceInfoBean(val data: Data) : BaseBean() {

    data class Data(
            @SerializedName("banner_list")
            val banners: ArrayList<BannerEntrance>
    )

    data class BannerEntrance(
            @SerializedName("entrance_id") val id: Int,
            @SerializedName("image_list") val images: ArrayList<BannerImage>?
    )

    data class BannerImage(
            val image: String?,
            val url: String?,
            @SerializedName("image_params") val imageParams: Params?
    ) {

        /**
         * Within Params only textInfo and distribution are declared nullable, and the whole Params
         * is null on an image without image_params.
         */
        data class Params(
                @SerializedName("train_version") val version: Int,
                val params: String,
                @SerializedName("student_count") val student: Int,
                @SerializedName("text_info") val textInfo: TextInfo?,
                val distribution: List<Distribution>?,
                @SerializedName("share_entrance") val shareEnable: Boolean
        )

        data class Distribution(
                val teacher: String,
                @SerializedName("good_type") val goodType: Int,
                @SerializedName("course_id") val courseId: String
        )

        data class TextInfo(
                val button: String?,
                val title: String?,
                @SerializedName("sub_title") val subTitle: String?,
                @SerializedName("sub_button") val subButton: String?
        )
    }
}
