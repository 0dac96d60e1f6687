/*
 * Wraps paged wrong-item data, reading the page number from the JSON key page_num.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class WrongListBean(var data: Data) : BaseBean() {
    data class Data(var data: WrongListData?, @SerializedName("page_num") val page: Int = 1)
}
