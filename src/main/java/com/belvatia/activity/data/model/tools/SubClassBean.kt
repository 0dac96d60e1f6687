/*
 * Holds one subclass entry as Gson maps it from JSON: status flags, a count, media links, an
 * optional course and an optional list of content items with scores. isComplete checks those item
 * scores, and mp3Length falls back to 0 or 10 when no length was given. The Parcelable code writes
 * booleans as 1 or 0, puts a 1/0 presence marker before each nullable object, list or score, and
 * puts mp3Length last. createFromParcel reads that same sequence back and sets mp3Length after the
 * constructor runs.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.course.CourseBean

/**
 * score and isExam have defaults only for Kotlin callers, so a bean built in code without them has
 * score -1 and isExam false.
 */
data class SubClassBean(
        @SerializedName("has_finished_class")
        var received: Boolean,
        @SerializedName("subclass_id")
        var id: Int,
        @SerializedName("is_machine_class")
        var isMachine: Boolean,
        @SerializedName("is_finished")
        var isFinished: Boolean,
        @SerializedName("user_has_evaluated")
        var hasEvaluated: Boolean,
        @SerializedName("count")
        var finishedStudents: Int,
        @SerializedName("coin_finished")
        var scholarLimit: Boolean,
        @SerializedName("has_learning_materials")
        var hasLearningResource: Boolean,
        @SerializedName("is_new")
        var isNew: Boolean,
        var index: Int,
        var image: String?,
        var title: String?,
        var time: String?,
        var mp3: String?,
        var course: CourseBean?,
        var content: List<SubclassContentBean>?,
        var score: Int? = -1,
        var isExam: Boolean = false
) : BaseBean(), Parcelable {
    /**
     * -1, or the 0 that Gson leaves when the server sent no value (it builds this class without
     * running initializers), means there is none. The getter replaces it on first read and keeps
     * the result, so a later change to mp3 leaves it as it is.
     */
    @SerializedName("mp3_length")
    var mp3Length: Int = -1
        get() {
            //若服务器没有传mp3Length字段，则根据是否有mp3资源链接设置mp3Length为10或0
            if (field <= 0) field = if (mp3.isNullOrEmpty()) 0 else 10
            return field
        }

    /**
     * True when content is null or empty, or when no item has score -1; for scores [80, -1] it is
     * false, and for [80, 0] it is true.
     */
    fun isComplete(): Boolean = content?.run { none { it.score == -1 } } ?: true

    companion object CREATOR : Parcelable.Creator<SubClassBean> {
        override fun createFromParcel(parcel: Parcel): SubClassBean {
            // A boolean is true when its int is anything other than 0, which matches the 1/0 that
            // writeToParcel writes.
            val received = parcel.readInt()!=0
            val id: Int = parcel.readInt()
            val isMachine = parcel.readInt() != 0
            val isFinished = parcel.readInt() != 0
            val isEvluated = parcel.readInt()!=0
            val finishedStu = parcel.readInt()
            val coinFinished = parcel.readInt()!=0
            val hasLearningMaterials = parcel.readInt()!=0
            val isNew = parcel.readInt()!=0
            val index: Int = parcel.readInt()
            val image: String? = parcel.readString()
            val title: String? = parcel.readString()
            val time: String? = parcel.readString()
            val mp3: String? = parcel.readString()
            // After a 1 marker, CourseBean reads its own fields from the same parcel, so its read
            // and write order must agree as well.
            val course: CourseBean? =
                    if (parcel.readInt() == 0) null else CourseBean.CREATOR.createFromParcel(parcel)
            // The layout is a presence marker, then the size, then each item in turn, as
            // writeToParcel lays them out.
            val content: MutableList<SubclassContentBean>? =
                    if (parcel.readInt() == 0) null else  {
                        val size = parcel.readInt()
                        val list = ArrayList<SubclassContentBean>(size)
                        for (i in 0 until size) {
                            list.add(SubclassContentBean.CREATOR.createFromParcel(parcel))
                        }
                        list
                    }
            // score is null only after a 0 marker, so a stored -1 comes back as -1, not as null.
            val score: Int? = if (parcel.readInt() == 0) null else parcel.readInt()
            val isExam = if (parcel.readInt() == 0) false else true
            // mp3Length is not a constructor parameter, so the last int is applied afterwards. For
            // example, a bean whose mp3Length is -1 and whose mp3 is set is written as 10 and read
            // back as 10.
            return SubClassBean(
                    received,
                    id,
                    isMachine,
                    isFinished,
                    isEvluated,
                    finishedStu,
                    coinFinished,
                    hasLearningMaterials,
                    isNew,
                    index,
                    image,
                    title,
                    time,
                    mp3,
                    course,
                    content,
                    score, isExam
            ).also { it.mp3Length = parcel.readInt() }
        }

        override fun newArray(size: Int): Array<SubClassBean?> {
            return arrayOfNulls(size)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * mp3Length is written last, as the getter gives it, and read back after isExam.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if(received) 1 else 0)
        parcel.writeInt(id)
        parcel.writeInt(if (isMachine) 1 else 0)
        parcel.writeInt(if (isFinished) 1 else 0)
        parcel.writeInt(if (hasEvaluated) 1 else 0)
        parcel.writeInt(finishedStudents)
        parcel.writeInt(if(scholarLimit) 1 else 0)
        parcel.writeInt(if(hasLearningResource) 1 else 0)
        parcel.writeInt(if(isNew) 1 else 0)
        parcel.writeInt(index)
        parcel.writeString(image)
        parcel.writeString(title)
        parcel.writeString(time)
        parcel.writeString(mp3)
        // course is a mutable var, so Kotlin can't smart-cast it after the null check, which is
        // why !! is needed.
        if(course != null) {
            parcel.writeInt(1)
            course!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // The size goes before the items so the reader knows how many SubclassContentBean records
        // to read.
        if (content != null) {
            parcel.writeInt(1)
            parcel.writeInt(content!!.size)
            content!!.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        // The marker lets a null score come back as null, separate from any number.
        if(score != null) {
            parcel.writeInt(1)
            parcel.writeInt(score!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(if(isExam) 1 else 0)
        parcel.writeInt(mp3Length)
    }
}
