package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName

/**
 * 学期年级
 */
data class TermInfo(@SerializedName("id") val id: Int, @SerializedName("name") val name: String)
