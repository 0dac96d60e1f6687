/*
 * Callback for sub-choice selections, made Parcelable so it can be written into a Parcel.
 * Subclasses override onChoiceSelected, but parceling writes only a marker, so an instance rebuilt
 * from a Parcel is the plain base class whose callback does nothing.
 */
package com.belvatia.activity.ui.questions.cloze

import android.os.Parcel
import android.os.Parcelable
import com.belvatia.activity.data.model.course.SubQuestionToHomeQuestionData

open class IClozeSubChoiceListener() : Parcelable {

    open fun onChoiceSelected(info: SubQuestionToHomeQuestionData) {}

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Presence marker, read back by createFromParcel
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<IClozeSubChoiceListener> {
        override fun createFromParcel(parcel: Parcel): IClozeSubChoiceListener? {
            return if (parcel.readInt() != 0) IClozeSubChoiceListener() else null
        }

        override fun newArray(size: Int): Array<IClozeSubChoiceListener?> {
            return arrayOfNulls(size)
        }
    }
}
