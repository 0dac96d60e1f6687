/*
 * Deserializes a list of hot search keywords, each with its popularity count; the JSON key
 * key_words maps onto keyWords.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

class SearchHotWordBean(val data : List<Data>) : BaseBean(){

    data class Data(
            @SerializedName("count")
            var count: Int, //热度值
            @SerializedName("key_words")
            var keyWords: String //关键词
    )
}
