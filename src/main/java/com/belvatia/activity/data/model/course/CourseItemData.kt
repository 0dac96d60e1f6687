/*
 * Represents one row of a mixed course list, where getItemType picks a view type constant from the
 * first non-null payload in a fixed priority order. The object and its nested types are sent
 * through an Android Parcel. writeToParcel writes each field in declaration order, each behind an
 * int presence flag, and the Parcel constructor reads them back in exactly that order, so the two
 * must change together. Nested objects are written inline through their own writeToParcel and read
 * back through their creators.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.belvatia.activity.data.model.common.BannerImagesBean

data class CourseItemData(
        var title: TitleItem? = null,
        var course: Course? = null,
        var campData: CampGuideItem? = null,
        var addTeacher: CourseBanner? = null,
        var activity: Activity? = null,
        var banner:Banner? = null,
        var bottomHomeEntrance:Boolean? = null
) : MultiItemEntity, Parcelable {

    /**
     * The order of checks is a priority: an item with both activity and course set reports
     * DISTRIBUTION_COURSE (4), and an item with only title set, or nothing at all, falls through
     * to TITLE (1). title itself is never checked.
     */
    override fun getItemType(): Int {
        return when {
            activity != null -> DISTRIBUTION_COURSE
            course != null -> ITEM
            campData != null -> CAMP
            addTeacher != null -> CAMP_ADD_TEACHER
            banner != null -> BANNER_AD
            bottomHomeEntrance != null -> HOME_ENTRANCE
            else -> TITLE
        }
    }

    /**
     * Reads the seven fields in the order writeToParcel writes them; each run block reads the flag
     * and lets the nested creator consume the payload only when the flag is non-zero. The last
     * field is a second int after the flag, where non-zero means true.
     */
    constructor(parcel: Parcel) : this(
            parcel.run { if (readInt()!=0) TitleItem.CREATOR.createFromParcel(this)else null },
            parcel.run { if (readInt()!=0) Course.CREATOR.createFromParcel(this)else null },
            parcel.run { if (readInt()!=0) CampGuideItem.CREATOR.createFromParcel(this)else null },
            parcel.run { if (readInt()!=0) CourseBanner.CREATOR.createFromParcel(this)else null },
            parcel.run { if (readInt()!=0) Activity.CREATOR.createFromParcel(this)else null },
            parcel.run { if (readInt()!=0) Banner.CREATOR.createFromParcel(this)else null },
            parcel.run { if (readInt()!=0) readInt()!=0 else null }) {
    }

    override fun describeContents(): Int {
        return 0
    }

    // Each nullable field is preceded by a presence flag (1 = present, 0 = null)
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            title?.also {
                writeInt(1)
                it.writeToParcel(this,0)
            } ?: writeInt(0)
            course?.also {
                writeInt(1)
                it.writeToParcel(this,0)
            } ?: writeInt(0)
            campData?.also {
                writeInt(1)
                it.writeToParcel(this,0)
            } ?: writeInt(0)
            addTeacher?.also {
                writeInt(1)
                it.writeToParcel(this,0)
            } ?: writeInt(0)
            activity?.also {
                writeInt(1)
                it.writeToParcel(this,0)
            } ?: writeInt(0)
            banner?.also {
                writeInt(1)
                it.writeToParcel(this,0)
            } ?: writeInt(0)
            // A Boolean has no writeToParcel, so it takes two ints: false is written as 1 then 0,
            // true as 1 then 1, and null as a single 0.
            bottomHomeEntrance?.also {
                writeInt(1)
                writeInt(if(it) 1 else 0)
            }?:writeInt(0)
        }
        
    }


    data class TitleItem(
            var title: String? = null,
            var record: String? = null,
            var url: String? = null
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // All three strings pass through writeString and readString, which carry null, so each
            // may come back null; the read order in createFromParcel must stay title, record, url.
            parcel.writeString(title)
            parcel.writeString(record)
            parcel.writeString(url)
        }

        companion object CREATOR : Parcelable.Creator<TitleItem> {
            override fun createFromParcel(parcel: Parcel): TitleItem {
                return TitleItem(
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<TitleItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class CampGuideItem(
            val steps: MutableList<GuideStatus>,
            var moveValue: Int = 0
    ) : Parcelable {
        /**
         * Reads a count, then that many GuideStatus entries, then moveValue; a zero or negative
         * count gives an empty list because repeat runs no iterations.
         */
        constructor(parcel: Parcel) : this(
                mutableListOf<GuideStatus>().also { list ->
                    val length = parcel.readInt()
                    repeat(length) {
                        list.add(GuideStatus.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.readInt()) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The size prefix tells the reader how many steps to parse, and moveValue must follow
            // the list.
            parcel.writeInt(steps.size)
            steps.forEach { it.writeToParcel(parcel,0) }
            parcel.writeInt(moveValue)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<CampGuideItem> {
            override fun createFromParcel(parcel: Parcel): CampGuideItem {
                return CampGuideItem(parcel)
            }

            override fun newArray(size: Int): Array<CampGuideItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Banner(var index:Int, var banner: BannerImagesBean.Banner):Parcelable{
        /**
         * There is no presence flag here because banner is non-null: the index int is followed
         * directly by the nested banner's own layout.
         */
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                BannerImagesBean.Banner.CREATOR.createFromParcel(parcel))

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(index)
            banner.writeToParcel(parcel,0)
        }

        override fun describeContents(): Int = 0

        companion object CREATOR:Parcelable.Creator<Banner>{
            override fun createFromParcel(parcel: Parcel): Banner = Banner(parcel)

            override fun newArray(size: Int): Array<Banner?> = arrayOfNulls(size)
        }
    }

    /**
     * The constants are the values getItemType returns and are reachable as CourseItemData.ITEM
     * and so on without an instance.
     */
    companion object CREATOR : Parcelable.Creator<CourseItemData> {

        const val ITEM = 0

        const val TITLE = 1

        const val CAMP = 2

        const val CAMP_ADD_TEACHER = 3

        const val DISTRIBUTION_COURSE = 4

        const val BANNER_AD = 5

        const val HOME_ENTRANCE = 6

        override fun createFromParcel(parcel: Parcel): CourseItemData {
            return CourseItemData(parcel)
        }

        override fun newArray(size: Int): Array<CourseItemData?> {
            return arrayOfNulls(size)
        }
    }
}
