/*
 * Holds one question's metadata as Gson parses it from JSON, with @SerializedName mapping the
 * snake_case keys, and lets it pass between Android components as a Parcelable. writeToParcel and
 * Creator.createFromParcel must handle the thirteen fields in the same order and with the same
 * types, and CREATOR exposes that Creator to the framework.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class QuestionBean(@SerializedName("big_question") var bigQuestion: Int = 0,
                        var type: String = "",
                        var qid: Int = 0,
                        var grade: String = "",
                        @SerializedName("knowl_point") var knowledgePoint: String = "",
                        var tag: String = "",
                        var location: String = "",
                        @SerializedName("correct_count") var correct: Int = 0,
                        @SerializedName("incorrect_count") var incorrect: Int = 0,
                        var subject: String = "",
                        @SerializedName("audio_question") var audioQuestion: String? = "",
                        @SerializedName("audio_analyse") var audioAnalysis: String? = "",
                        var version: Int = 0
) : Parcelable {

    class Creator : Parcelable.Creator<QuestionBean> {

        /**
         * Reads values in exactly the order writeToParcel writes them. The non-null string fields
         * use !!, so a null string there throws, while the two audio fields stay nullable.
         */
        override fun createFromParcel(source: Parcel): QuestionBean = QuestionBean(source.readInt(),
                source.readString()!!, source.readInt(), source.readString()!!, source.readString()!!,
                source.readString()!!, source.readString()!!, source.readInt(), source.readInt(),
                source.readString()!!, source.readString(), source.readString(), source.readInt())

        override fun newArray(size: Int): Array<QuestionBean?> = arrayOfNulls(size)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(bigQuestion)
        dest.writeString(type)
        dest.writeInt(qid)
        dest.writeString(grade)
        dest.writeString(knowledgePoint)
        dest.writeString(tag)
        dest.writeString(location)
        dest.writeInt(correct)
        dest.writeInt(incorrect)
        dest.writeString(subject)
        // The audio fields may be null; writeString records null, so they read back as null.
        dest.writeString(audioQuestion)
        dest.writeString(audioAnalysis)
        dest.writeInt(version)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuestionBean> = Creator()
    }
}
