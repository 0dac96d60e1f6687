/*
 * Gson-mapped splash response pairing the has_img flag with optional ad data; since every
 * parameter has a default, Kotlin also generates a no-argument constructor.
 */
package com.belvatia.activity.data.model.guide

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.entity.AdData

data class SplashAdBean(
        @SerializedName("has_img")
        var hasImage: Boolean = false,
        var data: AdData? = null): BaseBean()
