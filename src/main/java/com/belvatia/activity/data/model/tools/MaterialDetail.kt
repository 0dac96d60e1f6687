/*
 * Gson data model for one material item. Each property is filled from the JSON key named in its
 * SerializedName annotation, so renaming a property leaves the wire format unchanged.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName

data class MaterialDetail (
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String,
    @SerializedName("subtitle") val subtitle: String,
    @SerializedName("type") val type: String,
    @SerializedName("type_id") val typeId: Int,
    @SerializedName("tag") val tag: String,
    @SerializedName("word_num") val wordNum: Int,
    @SerializedName("content") val content: String,
    @SerializedName("read_num") val readNum: Int,
    @SerializedName("online") val online: Boolean
)
