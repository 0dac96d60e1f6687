/*
 * Describes the daily red packet page: whether to show it, where to go after opening, and its
 * image links.
 */
package com.belvatia.activity.data.model.scholar

import com.google.gson.annotations.SerializedName

data class DayDayRedPageData(
    @SerializedName("need_show")
    var needShow: Boolean?,
    @SerializedName("redirect_url")
    var detailUrl: String?,     //红包解析之后，跳转的h5页面或者钱包界面
    @SerializedName("background_img_url")
    var bgImageUrl: String,     //背景图片
    @SerializedName("btn_img_url")
    var btnImageUrl: String,    //点击开红包的按钮图片
    @SerializedName("portrait")
    var userImageUrl: String    //用户头像
)
