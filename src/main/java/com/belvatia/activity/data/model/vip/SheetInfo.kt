/*
 * Gson model for the sheet_info object: tab URL and style code.
 */
package com.belvatia.activity.data.model.vip

import com.google.gson.annotations.SerializedName

data class SheetInfo(@SerializedName("url")val vipTabUrl:String?=null, @SerializedName("style_type")val styleType:Int? = null)
