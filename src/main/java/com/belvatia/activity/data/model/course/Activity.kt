/*
 * Holds a course activity's title, icon, button text, URL and integer type, filled from JSON by
 * Gson and sent between Android components as a Parcel.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Activity(
  @SerializedName("title")
  var title: String? = "",
  @SerializedName("icon")
  var icon: String? = "",
  @SerializedName("button")
  var button: String? = "",
  @SerializedName("url")
  var url: String? = "",
  val type: Int = 1
) : Parcelable {
  /**
   * Writes the four strings and then the int; createFromParcel reads them back by position, so
   * both orders must change together.
   */
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    with(parcel) {
      writeString(title)
      writeString(icon)
      writeString(button)
      writeString(url)
      writeInt(type)
    }
  }

  override fun describeContents(): Int = 0

  companion object CREATOR : Parcelable.Creator<Activity> {
    override fun createFromParcel(parcel: Parcel): Activity {
      return Activity(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt())
    }

    override fun newArray(size: Int): Array<Activity?> {
      return arrayOfNulls(size)
    }
  }

}
