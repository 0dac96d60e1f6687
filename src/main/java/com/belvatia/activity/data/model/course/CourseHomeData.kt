/*
 * Carries the course home payload, read by Gson from the listed JSON keys, and lets it travel
 * through Android Parcels. writeToParcel writes a course count, then each course, then the scalar
 * fields in declaration order. CREATOR.createFromParcel reads them back in exactly that order, so
 * adding or reordering a field means changing both sides together. Each nullable flag takes an
 * extra int so that null survives the round trip.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CourseHomeData(@SerializedName("courses") var courses: List<Courses>,
                          @SerializedName("finished") var finished: Int,
                          @SerializedName("total") var total: Int,
                          @SerializedName("sign_status") var signStatus: Int,
                          @SerializedName("max_scholarship") var maxScholarship: Float,
                          @SerializedName("need_guide") var needShowGuide: Boolean?,
                          @SerializedName("finish_one_xby") var needShowFirstCompleteGuide: Boolean?,
                          @SerializedName("server_time") var serverTime: Long
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // The count tells the reader how many courses follow, and so how large to make the list;
        // an empty list writes just 0.
        writeInt(courses.size)
        courses.forEach { it.writeToParcel(this, 0) }
        writeInt(finished)
        writeInt(total)
        writeInt(signStatus)
        writeFloat(maxScholarship)
        // nullable booleans: presence flag, then the value if present
        if (needShowGuide != null) {
            writeInt(1)
            // The !! is needed because a var property is not smart-cast after the null check
            // above.
            writeInt(if (needShowGuide!!) 1 else 0)
        } else {
            writeInt(0)
        }
        if (needShowFirstCompleteGuide != null) {
            writeInt(1)
            writeInt(if (needShowFirstCompleteGuide!!) 1 else 0)
        } else {
            writeInt(0)
        }
        writeLong(serverTime)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseHomeData> = object : Parcelable.Creator<CourseHomeData> {
            override fun createFromParcel(source: Parcel): CourseHomeData {
                // Reads the count written first, then reads that many courses through
                // Courses.CREATOR, which moves the parcel position past them before the scalar
                // fields are read.
                val courses = source.readInt().let {
                    ArrayList<Courses>(it).apply {
                        repeat(it) {
                            add(Courses.CREATOR.createFromParcel(source))
                        }
                    }
                }
                val finished = source.readInt()
                val total = source.readInt()
                val signStatus = source.readInt()
                val maxScholarship = source.readFloat()
                // Example: the ints 1,0 read as false, 1,1 read as true, and a single 0 reads as
                // null after using up only one int.
                val needShowGuide: Boolean? = if (source.readInt() != 0) source.readInt() != 0 else null
                val needShowFirstCompleteGuide: Boolean? = if (source.readInt() != 0) source.readInt() != 0 else null
                val serverTime = source.readLong()
                return CourseHomeData(courses, finished, total, signStatus, maxScholarship, needShowGuide, needShowFirstCompleteGuide, serverTime)
            }

            override fun newArray(size: Int): Array<CourseHomeData?> = arrayOfNulls(size)
        }
    }
}
