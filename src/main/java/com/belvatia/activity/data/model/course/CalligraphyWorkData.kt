/*
 * Holds one image string, read from the JSON key img_url, and writes it to a Parcel so it can pass
 * between Android components.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CalligraphyWorkData(
  @SerializedName("img_url")
  var img: String?
) : Parcelable {
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(img)
  }

  override fun describeContents(): Int = 0

  companion object CREATOR : Parcelable.Creator<CalligraphyWorkData> {
    /**
     * Reads back the single string that writeToParcel wrote; a null img stays null through the
     * round trip.
     */
    override fun createFromParcel(parcel: Parcel): CalligraphyWorkData {
      return CalligraphyWorkData(parcel.readString())
    }

    override fun newArray(size: Int): Array<CalligraphyWorkData?> {
      return arrayOfNulls(size)
    }
  }
}
