/*
 * Models one sub-class content item, parsed by Gson from JSON and passed between Android
 * components as a Parcelable. The primary constructor is filled from JSON; the Parcel constructor
 * and writeToParcel must read and write the same fields in the same order. The type code controls
 * both the adapter view type and the display label. scoreColor, currentStep, isAvailable and
 * isNeedVip are UI state outside the constructor, so Gson does not map them and they are not
 * written to the parcel.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.xxb.composition.R

data class SubclassContentBean(
    @SerializedName("info")
    val count: Int = 0,
    var question: String = "",
    val type: Int = -1,
    @SerializedName("infostr")
    val videoCover: String = "",
    var score: Int = -1,
    @SerializedName("q_log")
    var logs: ArrayList<QLogBean>? = null,
    @SerializedName("correct_num")
    val correctNum: Int = -1,
    @SerializedName("use_time")
    val arithmeticTime: Int = 0,
    @SerializedName("test_time")
    val examTime: String? = null
) : MultiItemEntity, Parcelable {

    /**
     * Reads the fields in the order writeToParcel writes them; a change to either side must be
     * mirrored in the other. The !! calls fail if a string was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        if (parcel.readInt() != 0) {
            // size followed by the raw QLogBean entries, without per-item markers
            val size = parcel.readInt()
            ArrayList<QLogBean>(size).apply {
                repeat(size) {
                    add(QLogBean.CREATOR.createFromParcel(parcel) as QLogBean)
                }
            }
        } else null,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()
    )

    override fun getItemType(): Int {
        // Only type 8 is shown as a video card; every other code, including the default -1, uses
        // the item card layout.
        return if (type == 8) {
            VIDEO_CARD
        } else {
            ITEM_CARD
        }
    }

    /**
     * Computed from score on first read and cached, so later changes to score do not change the
     * color. For example, a score of 75 gives exam_pass, 59 gives exam_fail, and 100 or more gives
     * exam_good.
     */
    var scoreColor: Int? = null
        get() {
            if (field == null) {
                field = if (score < 60) {
                    R.color.exam_fail
                } else if (score < 100) {
                    R.color.exam_pass
                } else {
                    R.color.exam_good
                }
            }
            return field
        }

    var typeString: String = ""
        get() {
            return when (type) {
                1 -> "听写"
                2 -> "口算"
                3 -> "背单词"
                4 -> "听力"
                5 -> "口语"
                6 -> "练习"
                7 -> "考试"
                8 -> "视频"
                9 -> "练字"
                else -> ""
            }
        }

    /**
     * This flag and the two below are not parcelled, so they are false again after the object is
     * rebuilt from a Parcel.
     */
    var currentStep: Boolean = false

    var isAvailable: Boolean = false

    var isNeedVip: Boolean = false

    companion object {
        const val ITEM_CARD = 1
        const val VIDEO_CARD = 2

        @JvmField
        val CREATOR = object : Parcelable.Creator<SubclassContentBean> {
            override fun createFromParcel(parcel: Parcel): SubclassContentBean {
                return SubclassContentBean(parcel)
            }

            override fun newArray(size: Int): Array<SubclassContentBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        parcel.writeString(question)
        parcel.writeInt(type)
        parcel.writeString(videoCover)
        parcel.writeInt(score)
        // A local copy lets the null check smart-cast the mutable logs property.
        val logs = this.logs
        if (logs != null) {
            parcel.writeInt(1)
            parcel.writeInt(logs.size)
            for (bean in logs) {
                // Each entry is written directly with no null marker, matching the constructor's
                // CREATOR reads; flags 0 is passed.
                bean.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(correctNum)
        parcel.writeInt(arithmeticTime)
        parcel.writeString(examTime)
    }

    override fun describeContents(): Int {
        return 0
    }
}
