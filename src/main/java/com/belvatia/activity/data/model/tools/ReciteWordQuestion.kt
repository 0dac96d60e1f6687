/*
 * Pairs a ReciteWord with an integer question type and makes the pair Parcelable.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcel
import android.os.Parcelable

class ReciteWordQuestion(var word: ReciteWord, var type: Int) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ReciteWordQuestion> = object : Parcelable.Creator<ReciteWordQuestion> {
            override fun createFromParcel(source: Parcel) = ReciteWordQuestion(source)
            override fun newArray(size: Int) = arrayOfNulls<ReciteWordQuestion?>(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // The word is nested using its own Parcelable writing with flags 0, before the type; the
        // constructor below reads them back in that order, loading the word through ReciteWord's
        // class loader.
        writeParcelable(word, 0)
        writeInt(type)
    }

    override fun describeContents() = 0

    constructor(source: Parcel) : this(
            source.readParcelable<ReciteWord>(ReciteWord::class.java.classLoader)!!,
            source.readInt()
    )
}
