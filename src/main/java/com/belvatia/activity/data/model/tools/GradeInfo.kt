/*
 * Pairs a grade id with its name, which Gson maps from the JSON keys "id" and "name".
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName

data class GradeInfo(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String
)
