/*
 * An essay record that Gson maps from JSON keys such as word_num and read_num. Only id is
 * read-only, and every other field can be reassigned.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName

data class Composition(
        @SerializedName("id")
        val id: Int,

        @SerializedName("title")
        var title: String,

        @SerializedName("word_num")
        var wordNum: Int,

        @SerializedName("content")
        var content: String,

        @SerializedName("subtitle")
        var subtitle: String,

        @SerializedName("read_num")
        var readNum: Int
)
