/*
 * Holds a parsed response whose data is a list of word groups, each with its score, subtype and
 * time length, and each converting its raw words to the Word type on first read.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.utils.QuestionConverter
import kotlinx.android.parcel.IgnoredOnParcel
import kotlinx.android.parcel.Parcelize

data class HomeDictationSecondBean(
        var data: List<ItemList>
) : BaseBean() {
    @Parcelize
    data class ItemList(
            var list: List<DictationWord>,
            var score: Int,
            @SerializedName("subtype")
            var subType: Int,
            @SerializedName("time_length")
            var timeLength: Int
    ) : Parcelable {
        // Converted words, built from list on first access and cached
        @IgnoredOnParcel
        var transformedWords: List<DictationListBean.Word>? = null
            get() {
                // Assigning null makes the next read rebuild from the current list, while
                // reassigning list alone keeps the old cached words; the cache is never parceled,
                // so it starts null after a parcel round trip.
                if (field == null) {
                    field = ArrayList<DictationListBean.Word>().apply {
                        list.forEach {
                            add(QuestionConverter.dictationWordToWord(it))
                        }
                    }
                }
                return field
            }
    }
}
