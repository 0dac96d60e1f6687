package com.belvatia.activity.ui.questions

import android.os.Parcel
import android.os.Parcelable
import com.belvatia.activity.data.model.course.FromSubjectExamToClozeAndReadingInfo

/**
 * Handed by the course-book exam to its cloze and reading pages through their arguments; the pages
 * send it the text of the exam's next button. It travels by reference in the arguments, so nothing
 * is written to a parcel.
 */
interface ISubjectExamToClozeAndReadingListener : Parcelable {

    fun acceptInfo(info: FromSubjectExamToClozeAndReadingInfo)

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {}
}
