/*
 * Models a response listing units, each a named group of IndexSection items, along with optional
 * book details and a wrong count.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class IndexCommonUnitBean(var data: Data) : BaseBean() {

    data class Data(
            @SerializedName("sections_list")
            var units: List<Unit>,
            @SerializedName("book_info")
            var bookInfo: BookInfo?,
            var wrongCount: Int
    )

    data class Unit(var sections: List<IndexSection>, var unit: String)
    data class BookInfo(
            var id: Long,
            @SerializedName("edition_name")
            var edition: String,
            var cover: String,
            var title: String
    )
}
