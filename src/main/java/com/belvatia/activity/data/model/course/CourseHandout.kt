/*
 * Gson model that maps a handout_list JSON array into Handout entries, each with a url, a
 * file_name and an integer type.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName

data class CourseHandout(var data:HandoutList){

    data class HandoutList(@SerializedName("handout_list")var handoutList:List<Handout>)

    data class Handout(@SerializedName("url")val url:String,@SerializedName("file_name")val fileName: String,
                       @SerializedName("type")val type:Int)
}
