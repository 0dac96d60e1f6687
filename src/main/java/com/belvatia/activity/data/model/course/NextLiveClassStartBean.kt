/*
 * Models a live-class response whose optional data holds a type code and a tip of image, text and
 * app path, all mapped by Gson.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class NextLiveClassStartBean(val data: Data?): BaseBean() {

    companion object {
        //课前提醒
        const val LIVE_CLASS_NEXT_START_HINT = 1
        //首页入口
        const val HOME_LIVE_CLASS_CHOOSE_ENTRANCE = 2
    }

    /**
     * Gson stores whatever integer the server sends in type; nothing checks it against the
     * companion constants.
     */
    data class Data(
            @SerializedName("type")
            var type: Int,
            @SerializedName("tips_object")
            var tipsObject: TipsObject
    )

    data class TipsObject(
            @SerializedName("image")
            var image: String,
            @SerializedName("text")
            var text: String,
            @SerializedName("app_path")
            var appPath: String
    )
}
