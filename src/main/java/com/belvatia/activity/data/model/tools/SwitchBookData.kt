/*
 * Describes one book in a book list. Gson maps edition_name and cover_url by annotation and the
 * other fields by name; subject uses the same codes as CHINESE, MATH and ENGLISH.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName

data class SwitchBookData(
    /**
     * 版本
     */
    @SerializedName("edition_name") var edition:String,
    /**
     * 学期
     */
    var term:Int,
    /**
     * 该书的id
     */
    var id:Int,
    /**
     * 学科
     */
    var subject:Int,
    /**
     * 所属年级
     */
    var grade: Int,
    /**
     * 图片URL
     */
    @SerializedName("cover_url") var coverUrl:String
)
