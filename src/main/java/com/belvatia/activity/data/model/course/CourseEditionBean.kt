/*
 * Holds the textbook editions for each subject. data lists one Data per subject, and each Data
 * carries its editions and the index of the selected one. SerializedName maps the snake_case JSON
 * keys onto these properties.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import kotlinx.android.parcel.Parcelize

data class CourseEditionBean(
        var data: List<Data>?
) : BaseBean() {

    /**
     * The textbook editions of one subject; selectIndex is the edition picked now.
     */
    @Parcelize
    data class Data(
            @SerializedName("subject_id")
            var subjectId: Int,
            @SerializedName("subject_name")
            var subjectName: String?,
            @SerializedName("hide_title")
            var hideTitle: Boolean,
            @SerializedName("edition_list")
            var editionList: List<Edition>,
            @SerializedName("select_index")
            var selectIndex: Int
    ) : Parcelable

    @Parcelize
    data class Edition(
            @SerializedName("edition_name")
            var editionName: String?
    ) : Parcelable
}
