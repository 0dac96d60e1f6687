/*
 * Gson-mapped VIP status extending BaseBean, holding regular and experience VIP flags with days
 * left and expiry strings, lifelong and purchase flags, a floating-window code from the WINDOW_*
 * constants and a nested SheetInfo.
 */
package com.belvatia.activity.data.model.vip

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * All parameters have defaults, so Kotlin emits a no-arg constructor and Gson keeps these defaults
 * for missing keys; isVIP has no SerializedName, so it binds to the JSON key isVIP itself.
 */
data class VipBean(

    //是否显示点读
    @SerializedName("show_diandu")
    var showFingerReader: Boolean = false,

    @SerializedName("is_exp_vip")
    var isExpVip: Boolean = false,

    @SerializedName("exp_time_to_expire")
    var expVipDays: Int = 0,

    @SerializedName("exp_vip_expire_time")
    var expVipDate: String? = null,

    var isVIP: Boolean = false,

    @SerializedName("time_to_expire")
    var vipDays: Int = 0,

    @SerializedName("vip_expire_time")
    var vipDate: String? = null,

    //小浮窗显示类型，取值见 WINDOW_* 常量
    @SerializedName("floating_window")
    var floatWindowType: Int = WINDOW_NON,


    @SerializedName("vip_end_text")
    var vipEndText: String? = null,

    //是否是终身VIP
    @SerializedName("lifelong_vip")
    var lifelongVip: Boolean = false,

    //vip过期天数
    @SerializedName("vip_expire_days")
    var vipExpireDays: Int? = null,

    @SerializedName("vip_length")
    val vipLength: Int = 0,

    @SerializedName("sheet_info")
    val sheetInfo:SheetInfo? = null,

    @SerializedName("has_bought_vip")
    var hasBoughtVip: Boolean = false

) : BaseBean()
