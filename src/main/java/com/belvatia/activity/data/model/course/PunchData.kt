/*
 * Holds check-in progress and scholarship figures mapped from JSON by Gson, and implements
 * Parcelable so they can be written to and read from a Parcel. writeToParcel and
 * Creator.createFromParcel form a pair: the reader takes values in exactly the order the writer
 * emits them, so adding, removing or reordering a field means changing both together.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * duration and showCoinButton have no SerializedName, so Gson matches them by their own property
 * names.
 */
data class PunchData(
        var duration: Int,
        @SerializedName("total_days")
        var totalDays: Int,
        @SerializedName("total_course")
        var totalCourse: Int,
        @SerializedName("coin_num")
        var coin: Int,
        @SerializedName("has_received_coin")
        var hasReceivedCoin: Boolean,
        var showCoinButton: Boolean,
        @SerializedName("is_signed")
        var isSigned: Boolean,
        @SerializedName("signin_status")
        var signInStatus: Int,
        @SerializedName("signin_num")
        var signInNum: Int,
        @SerializedName("is_finished")
        var isFinished: Boolean,
        @SerializedName("missing_scholarship")
        var untilWishScholar: String?,
        @SerializedName("origin_increase_scholarship")
        var increaseScholar: String? = "0.0",
        @SerializedName("increase_scholarship")
        var vipIncreaseScholar: String? = "0.0",
        @SerializedName("scholarship")
        var totalScholar: String,
        @SerializedName("vip_multiple")
        var vipMultiple: Int,
        @SerializedName("show_video")
        var showGuideVipVideo: Boolean?
) : Parcelable {
    /**
     * Returns 0 because no field is a file descriptor or other special object.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in constructor order, and each Boolean becomes an int, 1 for true and 0
     * for false.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(this.duration)
        parcel.writeInt(this.totalDays)
        parcel.writeInt(this.totalCourse)
        parcel.writeInt(this.coin)
        parcel.writeInt(if (hasReceivedCoin) 1 else 0)
        parcel.writeInt(if (showCoinButton) 1 else 0)
        parcel.writeInt(if (isSigned) 1 else 0)
        parcel.writeInt(this.signInStatus)
        parcel.writeInt(this.signInNum)
        parcel.writeInt(if (isFinished) 1 else 0)
        // writeString accepts null, and the matching readString returns null again.
        parcel.writeString(untilWishScholar)
        parcel.writeString(this.increaseScholar)
        parcel.writeString(this.vipIncreaseScholar)
        parcel.writeString(this.totalScholar)
        parcel.writeInt(this.vipMultiple)
        // A presence flag separates null from false: null writes a single 0, true writes 1 then 1,
        // and false writes 1 then 0.
        if (showGuideVipVideo != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (showGuideVipVideo!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {

        /**
         * JvmField makes CREATOR a static field, which is the name Android looks up to rebuild
         * Parcelable objects.
         */
        @JvmField val CREATOR = Creator()

    }

    class Creator : Parcelable.Creator<PunchData> {
        override fun createFromParcel(parcel: Parcel): PunchData {
            // Arguments are positional and follow the write order. The last one reads the flag
            // first and reads the value only when the flag is nonzero, so a flag of 0 gives null.
            return PunchData(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readInt(),
                        if (parcel.readInt() != 0) parcel.readInt() != 0 else null)
        }

        /**
         * Allocates an array of the requested size with every slot null.
         */
        override fun newArray(size: Int): Array<PunchData?> {
            return arrayOfNulls(size)
        }
    }
}
