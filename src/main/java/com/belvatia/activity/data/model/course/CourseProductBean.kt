/*
 * Describes one course product parsed from JSON, with snake_case keys such as good_id and
 * has_selected mapped through SerializedName. Parcelize generates the Parcelable code from the
 * constructor properties, so adding or reordering a property changes the parcel layout with no
 * hand-written code to update.
 */
package com.belvatia.activity.data.model.course

import android.annotation.SuppressLint
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The lint suppression only hides the warning about a missing CREATOR, which Parcelize generates.
 */
@SuppressLint("ParcelCreator")
@Parcelize
data class CourseProductBean(@SerializedName("good_id") var goodId: Int,
                             var title: String,
                             @SerializedName("sale_num") var saleNum: Int,
                             var subject: Int,
                             var grade: String,
                             var term: Int,
                             @SerializedName("course_id") var courseId: Int,
                             @SerializedName("has_selected") var selected: Boolean,
                             var price: Float,
                             var label: String?,
                             var new: Boolean?,
                             @SerializedName("edition") var editionName: String) : Parcelable {

}
