/*
 * Holds a course listing mapped from JSON by Gson and makes it Parcelable by writing each nested
 * Course, CourseJumpInfo, Activity, CourseBanner and GuideStatus inline through its own
 * writeToParcel. Each nullable member is preceded by a 1/0 presence flag. Lists also carry their
 * size before their elements, and Creator.createFromParcel reads the same sequence back. Both
 * methods must keep the same order, because one missed flag or count shifts every later read.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Courses(
        @SerializedName("title")
        var title: String,
        @SerializedName("course_list")
        var courseList: List<Course>,
        @SerializedName("course_jump_info")
        var courseJumpInfo: CourseJumpInfo?,
        @SerializedName("activities")
        var activities: List<Activity>?,
        @SerializedName("banner_list")
        val courseBanners: List<CourseBanner>?,
        @SerializedName("guide_status")
        val xxbGuideStatus: List<GuideStatus>?,
        @SerializedName("is_training")
        var isTraining: Boolean,
        @SerializedName("good_type")
        val goodType: Int
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        // courseList is non-null, so only its size precedes the elements. Two courses, for
        // example, give the count 2 followed by two course blocks.
        parcel.writeInt(courseList.size)
        courseList.forEach { it.writeToParcel(parcel, 0) }
        if (courseJumpInfo != null) {
            parcel.writeInt(1)
            courseJumpInfo!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        // A nullable list is written as flag 1, then size, then elements. An empty list writes 1
        // then 0, which keeps it distinct from null (a lone 0).
        if (activities != null) {
            parcel.writeInt(1)
            parcel.writeInt(activities!!.size)
            activities!!.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
        if(courseBanners != null){
            parcel.writeInt(1)
            parcel.writeInt(courseBanners.size)
            courseBanners.forEach { it.writeToParcel(parcel, 0) }
        }else {
            parcel.writeInt(0)
        }

        if (xxbGuideStatus != null) {
            parcel.writeInt(1)
            parcel.writeInt(xxbGuideStatus.size)
            xxbGuideStatus.forEach { it.writeToParcel(parcel, 0) }
        } else {
            parcel.writeInt(0)
        }
        // isTraining and goodType come last, so the reader takes them only after every nested
        // block has been read.
        parcel.writeInt(if (isTraining) 1 else 0)
        parcel.writeInt(goodType)
    }

    class Creator : Parcelable.Creator<Courses> {
        override fun newArray(size: Int): Array<Courses?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(parcel: Parcel): Courses {
            // The title read here is asserted non-null in the constructor call below, so a parcel
            // carrying a null title throws there.
            val title = parcel.readString()
            val courseListSiz = parcel.readInt()
            // Counts down from the written size, so a count of 3 adds three courses. A count of 0
            // yields an empty list.
            val courseList = ArrayList<Course>(courseListSiz).apply {
                var size = courseListSiz
                while (size != 0) {
                    add(Course.CREATOR.createFromParcel(parcel))
                    size--
                }
            }
            // A zero flag means no CourseJumpInfo bytes follow, so nothing more is read for it.
            val courseJumpInfo = if (parcel.readInt() != 0) {
                CourseJumpInfo.CREATOR.createFromParcel(parcel)
            } else null

            // Flag 1 with size 0 rebuilds an empty list rather than null, mirroring the writer.
            val activities = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<Activity>(size).apply {
                    var i = 0
                    while (i < size) {
                        add(Activity.CREATOR.createFromParcel(parcel))
                        i++
                    }
                }
            } else {
                null
            }

            val courseBanners = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<CourseBanner>(size).apply {
                    var i = 0
                    while (i < size) {
                        add(CourseBanner.CREATOR.createFromParcel(parcel))
                        i++
                    }
                }
            } else null

            val guideStatus = if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<GuideStatus>(size).apply {
                    var i = 0
                    while (i < size) {
                        add(GuideStatus.CREATOR.createFromParcel(parcel))
                        i++
                    }
                }
            } else null

            val isTraining = parcel.readInt() != 0
            val goodType = parcel.readInt()
            return Courses(title!!, courseList, courseJumpInfo, activities, courseBanners, guideStatus, isTraining, goodType)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
