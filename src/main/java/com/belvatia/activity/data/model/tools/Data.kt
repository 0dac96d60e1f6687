/*
 * Holds the question list and explanation video list parsed from a response, and lets them pass
 * through a Parcel. writeToParcel and createFromParcel must mirror each other exactly: questions
 * first, then videos, each with the same flag and size layout. Elements go through their own
 * writeToParcel and come back through their type's CREATOR. A change on either side has to be made
 * on the other too, or every later read is shifted.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.course.QuestionData
import com.belvatia.activity.data.model.tools.SubjectExerciseBean.ExplainVideo

data class Data(
    @SerializedName(value = "questions")
    var questionData: List<QuestionData>?,
    @SerializedName(value = "explain_videos")
    var videoDataList: List<ExplainVideo>?
) : Parcelable {

    // Each list: presence flag, then size, then the items one by one
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The ?: branch runs only for a null list, because the let block ends in a for loop and so
        // returns Unit, never null.
        questionData?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (question in it) {
                // Each element is written straight after the size with flags 0, so nothing
                // separates elements in the parcel.
                question.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
        videoDataList?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for (video in it) {
                video.writeToParcel(parcel, 0)
            }
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Data> {
         override fun createFromParcel(parcel: Parcel): Data? {

            // Any nonzero flag means a list follows. A 0 flag restores null, so an empty list
            // comes back empty, not null.
            val questionList : ArrayList<QuestionData>? = when(parcel.readInt()){
                0->null
                else->{
                    val questionSize = parcel.readInt()
                    ArrayList<QuestionData>(questionSize).apply {
                        // The range 1..size runs size times, and a size of 0 gives an empty range,
                        // so no element is read.
                        for (i in 1..questionSize){
                             add(QuestionData.CREATOR.createFromParcel(parcel))
                        }
                    }
                }

            }
            val explainList :  ArrayList<ExplainVideo>? = when(parcel.readInt()){
                0->null
                else-> {
                    val explainSize = parcel.readInt()
                    ArrayList<ExplainVideo>(explainSize).apply {
                        for (i in 1..explainSize){
                             add(ExplainVideo.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            }
            // Both lists come back as ArrayList whatever List type was written.
            return Data(questionList,explainList)
        }

        override fun newArray(size: Int): Array<Data?> {
            return arrayOfNulls(size)
        }
    }
}
