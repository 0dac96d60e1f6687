/*
 * Holds the daily share items and the JSON share_count total; the item list is nullable and may be
 * absent.
 */
package com.belvatia.activity.data.model.scholar

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class DailyShareBean(var data: List<DailyShareData>?,
                          @SerializedName("share_count")
                          var count: Int):BaseBean()
