/*
 * Holds the Gson-mapped response for one subsection detail screen. The Data payload carries the
 * title, progress, an optional teacher intro, an optional extra practice and a list of content
 * modules, and each module holds content items. ContentModule, Content and their nested list types
 * implement Parcelable by hand: each writeToParcel writes fields in a fixed order, and the
 * matching Creator reads them back in exactly that order. Nullable nested objects and object lists
 * are preceded by an int flag, 1 for present and 0 for null, and lists also carry their size
 * before the elements. Content also maps its numeric type to an adapter item type, a label, an
 * icon and a summary string.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.tools.SubjectExamResultBean
import com.belvatia.xxb.composition.R

/**
 * Root object; Gson fills data from the data key of the response.
 */
data class SubSectionDetailBean2(
        val data: Data
): BaseBean() {

    /**
     * Payload of one subsection; title and subject have no SerializedName, so they map to JSON
     * keys of the same name. teacherInfo, modules, addition and needShowGuide are nullable, so
     * callers must handle their absence. Unlike ContentModule and Content, this type is not
     * Parcelable.
     */
    data class Data(
            val title: String,
            val subject: Int,
            @SerializedName("course_id")
            val courseId: Int,
            @SerializedName("has_handout")
            val hasHandout: Boolean,
            @SerializedName("is_finished")
            val finished: Boolean,
            @SerializedName("finished_num")
            val finishedCount: Int,
            @SerializedName("teacher_info")
            val teacherInfo: TeacherInfo?,
            @SerializedName("content_module_list")
            val modules: List<ContentModule>?,
            @SerializedName("extra_practice_data")
            val addition: Addition?, // 附加练习
            @SerializedName("need_guide")
            val needShowGuide: Boolean?
    )

    /**
     * A group of content items under one heading; levelType is copied through the parcel unchanged
     * and is not branched on in this class.
     */
    data class ContentModule(
            val icon: String?,
            val title: String,
            @SerializedName("level_type")
            val levelType: Int,
            @SerializedName("content_list")
            var contents: List<Content>?
    ): Parcelable {
        companion object {
            @JvmField
            val CREATOR = Creator()
        }

        class Creator: Parcelable.Creator<ContentModule> {
            override fun createFromParcel(parcel: Parcel): ContentModule {
                // Arguments are read in the order writeToParcel writes them: icon, title,
                // levelType, then the contents flag. readString()!! on title throws if a null was
                // stored, which the non-null title field never writes.
                return ContentModule(
                        parcel.readString(),
                        parcel.readString()!!,
                        parcel.readInt(),
                        if (parcel.readInt() != 0) {
                            // A nonzero flag means a size follows, then that many Content records,
                            // each consumed in sequence by Content.CREATOR; for example, two items
                            // are stored as 1, 2, item, item.
                            val size = parcel.readInt()
                            ArrayList<Content>(size).apply {
                                repeat(size) {
                                    add(Content.CREATOR.createFromParcel(parcel))
                                }
                            }
                        } else {
                            // A 0 flag means contents was null when written; an empty list is
                            // written as flag 1 and size 0, so it comes back as an empty list, not
                            // null.
                            null
                        }
                )
            }

            /**
             * Required by Parcelable.Creator for typed arrays; every slot starts null.
             */
            override fun newArray(size: Int): Array<ContentModule?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * 0 declares that no file descriptors are among the parcelled values.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Any new field must be added here and in Creator at the same position, or every later
         * read shifts. contents is a var, so Kotlin cannot smart-cast it after the null check,
         * which is why !! is used. Each Content is written inline with flags 0 rather than through
         * writeParcelable, so no class name is stored in the stream.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(icon)
            parcel.writeString(title)
            parcel.writeInt(levelType)
            if (contents != null) {
                parcel.writeInt(1)
                parcel.writeInt(contents!!.size)
                contents!!.forEach {
                    it.writeToParcel(parcel, 0)
                }
            } else {
                parcel.writeInt(0)
            }
        }
    }

    /**
     * One content item of a module. Every constructor parameter has a default, so Kotlin also
     * generates a no-arg constructor, which Gson uses. Keys missing from the JSON therefore keep
     * these defaults: score stays -1, so done is false, and isNeedVip starts true.
     */
    data class Content(
            val id: Int = -1,
            val mixId: String? = null,
            val icon: String? = null, // 小图标
            @SerializedName("video_id")
            val videoId: Int? = null,
            var type: Int = -1,
            @SerializedName("question_count")
            val count: String? = null,
            var score: Int = -1,
            var stars: Int = 0,
            @SerializedName("cover_url")
            val cover: String? = null,
            val title: String? = null,
            val subtitle: String? = null,
            @SerializedName("exam_time_length")
            val examTime: Int = 0,
            @SerializedName("finished_question_count")
            var rightCount: Int = -1,
            @SerializedName("live_lesson_info")
            val liveInfo: LiveInfo? = null,
            var isAvailable: Boolean = false,
            var currentStep: Boolean = false,
            var isNeedVip: Boolean = true,
            @SerializedName("finish_word")
            val wordList: List<String>? = null,
            @SerializedName("finish_course_title")
            val textList: List<String>? = null,
            @SerializedName("finish_literacy")
            val literacyList: List<String>? = null,
            @SerializedName("exam_detail")
            val examList: List<SubjectExamResultBean.Record>? = null,
            @SerializedName("course_list")
            var chineseTextList: List<ChineseTextResultInfo>? = null,
            @SerializedName("user_spoken_list")
            var askAndAnswerList: List<AskAndAnswerResultInfo>? = null
    ): MultiItemEntity , Parcelable {
        // Item view types returned by getItemType; they are distinct from the raw codes stored in
        // the type field.
        companion object {
            const val ITEM_CARD = 1
            const val VIDEO_CARD = 2
            const val LIVE_CARD = 3 // 直播
            const val LEARN_WORD_CARD = 4 // 学英语
            const val LEARN_TEXT_CARD = 5 // 学中文

            @JvmField
            val CREATOR = Creator()
        }

        class Creator: Parcelable.Creator<Content> {
            override fun createFromParcel(parcel: Parcel): Content {
                // Reads all constructor arguments positionally in writeToParcel's order. videoId
                // and liveInfo are guarded by a presence int, and the three booleans come back
                // from nonzero ints. The string lists use createStringArrayList, which returns
                // null for a list that was written as null.
                return Content(
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt(),
                        if (parcel.readInt() != 0) LiveInfo.CREATOR.createFromParcel(parcel) else null,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.createStringArrayList(),
                        parcel.createStringArrayList(),
                        parcel.createStringArrayList(),
                        if (parcel.readInt()  != 0) {
                            // Each of the three object lists uses the writer's layout: flag, size,
                            // then that many records read by the element type's CREATOR.
                            val size = parcel.readInt()
                            ArrayList<SubjectExamResultBean.Record>(size).apply {
                                repeat(size) {
                                    add(SubjectExamResultBean.Record.CREATOR.createFromParcel(parcel))
                                }
                            }
                        } else {
                            null
                        },
                        if (parcel.readInt() != 0) {
                            val size = parcel.readInt()
                            ArrayList<ChineseTextResultInfo>(size).apply {
                                repeat(size) {
                                    add(ChineseTextResultInfo.CREATOR.createFromParcel(parcel))
                                }
                            }
                        } else {
                            null
                        },
                        if (parcel.readInt() != 0){
                            val size = parcel.readInt()
                            ArrayList<AskAndAnswerResultInfo>(size).apply {
                                repeat(size) {
                                    add(AskAndAnswerResultInfo.CREATOR.createFromParcel(parcel))
                                }
                            }
                        } else {
                            null
                        }
                )
            }

            override fun newArray(size: Int): Array<Content?> {
                return arrayOfNulls(size)
            }
        }

        // Lets a multi-item adapter choose a layout per item. Raw type 8 becomes VIDEO_CARD, 18
        // becomes LIVE_CARD, 20 becomes LEARN_WORD_CARD and 21 becomes LEARN_TEXT_CARD. Every
        // other code, including the exercise and exam codes, falls back to ITEM_CARD.
        override fun getItemType(): Int = when (type) {
                8 -> VIDEO_CARD // 视频
                18 -> LIVE_CARD // 直播
                20 -> LEARN_WORD_CARD  // 学英语
                21 -> LEARN_TEXT_CARD //学中文
                else -> ITEM_CARD
            }

        // Builds the summary line by templating count into a per-type pattern; a null count prints
        // as the text null. Type 7 divides examTime by 60 with integer division, so count "20"
        // with examTime 150 gives 共20道题，限时2分钟, and the remainder is dropped. Codes without a
        // branch give an empty string.
        val subTypeString: String
            get() = when (type) {
                1 -> "共${count}字"
                2 -> "限时${count}秒"
                3 -> "共${count}单词"
                4, 5, 6, 19 -> "共${count}道题"
                7 -> "共${count}道题，限时${examTime / 60}分钟"
                9 -> "共${count}字"
                else -> ""
            }

        /**
         * "1", 听写
         * "2", 口算
         * "3"，单词
         * "4", 听力
         * "5", 口语
         * "7", 考试
         * "6", 练习
         * "9", 练字
         * "8" 视频
         * "10"  识字
         */
        val contentIcon: Int
            get() = when(type) {
                // Types 6 and 19 share the exercise icon. Codes without a branch, including 8 and
                // 18, fall back to the avatar placeholder drawable.
                9 -> R.mipmap.ic_subsection_detail_content_calligraphy
                10 -> R.mipmap.ic_subsection_detail_content_character
                1 -> R.mipmap.ic_subsection_detail_content_dictation
                2 -> R.mipmap.ic_subsection_detail_content_arithmetic
                3 -> R.mipmap.ic_subsection_detail_content_word
                4 -> R.mipmap.ic_subsection_detail_content_listen
                5 -> R.mipmap.ic_subsection_detail_content_speak
                6, 19 -> R.mipmap.ic_subsection_detail_content_exercise
                7 -> R.mipmap.ic_subsection_detail_content_exam
                else -> R.mipmap.ic_user_avatar_holder
            }

        // Short label per raw type. Unlike contentIcon, this also names 8, 18 and 19, and unknown
        // codes give an empty string instead of a fallback.
        val typeString: String
            get() = when (type) {
                1 -> "听写"
                2 -> "口算"
                3 -> "单词"
                4 -> "听力"
                5 -> "口语"
                6 -> "练习"
                7 -> "考试"
                8 -> "视频"
                9 -> "练字"
                10 -> "识字"
                18 -> "直播"
                19 -> "附加练习"
                else -> ""
            }

        // Derived only from score: the default -1 gives false, and any score of 0 or more,
        // including 0, counts as done.
        val done: Boolean
            get() = score >=0

        override fun describeContents(): Int {
            return 0
        }

        // Mirrors Creator field by field. Nullable scalars and objects get a 1 or 0 prefix, and
        // booleans are written as 1 or 0 ints. Each object list is written as flag, size, then its
        // elements with flags 0. examList and liveInfo are vals and smart-cast after the null
        // check, while chineseTextList and askAndAnswerList are vars and need !!.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel){
                writeInt(id)
                writeString(mixId)
                writeString(icon)
                if (videoId != null) {
                    writeInt(1)
                    writeInt(videoId)
                } else {
                    writeInt(0)
                }
                writeInt(type)
                writeString(count)
                writeInt(score)
                writeInt(stars)
                writeString(cover)
                writeString(title)
                writeString(subtitle)
                writeInt(examTime)
                writeInt(rightCount)
                if (liveInfo != null) {
                    writeInt(1)
                    liveInfo.writeToParcel(parcel, 0)
                } else {
                    writeInt(0)
                }
                writeInt(if (isAvailable) 1 else 0)
                writeInt(if (currentStep) 1 else 0)
                writeInt(if (isNeedVip) 1 else 0)
                // writeStringList records a null list itself, so these three need no separate
                // flag.
                writeStringList(wordList)
                writeStringList(textList)
                writeStringList(literacyList)
                if (examList != null) {
                    writeInt(1)
                    writeInt(examList.size)
                    examList.forEach {
                        it.writeToParcel(parcel, 0)
                    }
                } else {
                    writeInt(0)
                }

                if (chineseTextList != null){
                    writeInt(1)
                    writeInt(chineseTextList!!.size)
                    chineseTextList!!.forEach {
                        it.writeToParcel(parcel,0)
                    }
                } else {
                    writeInt(0)

                }

                if (askAndAnswerList != null){
                    writeInt(1)
                    writeInt(askAndAnswerList!!.size)
                    askAndAnswerList!!.forEach{
                        it.writeToParcel(parcel,0)
                    }
                } else {
                    writeInt(0)
                }
            }
        }
    }

    //直播信息
    data class LiveInfo(
            @SerializedName("live_id")
            val liveId: Int, //直播id
            @SerializedName("hint_text")
            val button: String?, //按钮文案
            @SerializedName("class_cover")
            val cover: String?, //封面
            @SerializedName("join_num")
            val join: Int, //直播人数
            @SerializedName("live_status")
            val liveStatus: Int, //直播状态
            @SerializedName("teacher_info")
            val teachers: List<LiveTeacher>?, //老师信息
            @SerializedName("live_time")//直播时间
            val time: String?,
            @SerializedName("live_start_time")
            val liveStartTime: String?
    ) : Parcelable {
        /**
         * The constants name liveStatus values 1 to 3. The parcel layout is liveId, button, cover,
         * join, liveStatus, the flagged teacher list, time, then liveStartTime.
         */
        companion object {
            const val NOT_LIVE = 1  //没有开始
            const val LIVING = 2  //直播中
            const val LIVE_END = 3 //直播结束

            @JvmField
            val CREATOR = Creator()
        }

        class Creator : Parcelable.Creator<LiveInfo> {
            override fun createFromParcel(parcel: Parcel): LiveInfo {
                // The two time strings are read last, so they must follow the teacher records in
                // the stream, just as the writer places them.
                return LiveInfo(
                        parcel.readInt(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt(),
                        if (parcel.readInt() != 0) {
                            val size = parcel.readInt()
                            ArrayList<LiveTeacher>(size).apply {
                                repeat(size) {
                                    add(LiveTeacher.CREATOR.createFromParcel(parcel))
                                }
                            }
                        } else {
                            null
                        },
                        parcel.readString(),
                        parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<LiveInfo?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Must stay in step with Creator.createFromParcel. teachers is a val, so the null check
         * smart-casts it without !!.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                writeInt(liveId)
                writeString(button)
                writeString(cover)
                writeInt(join)
                writeInt(liveStatus)
                if (teachers != null) {
                    writeInt(1)
                    writeInt(teachers.size)
                    teachers.forEach {
                        it.writeToParcel(parcel, 0)
                    }
                } else {
                    writeInt(0)
                }
                writeString(time)
                writeString(liveStartTime)
            }

        }

        //老师信息
        data class LiveTeacher (
                val name: String, //名字
                @SerializedName("head_img")
                val avatar: String?,
                @SerializedName("teacher_type")
                val type: String? //老师类型
        ) : Parcelable{
            /**
             * A live lesson teacher, parcelled as three strings in declaration order. name is
             * non-null, so the Creator reads it with !!, which throws if the stream holds a null
             * there.
             */
            companion object {
                @JvmField
                val CREATOR = Creator()
            }

            class Creator : Parcelable.Creator<LiveTeacher>{
                override fun createFromParcel(parcel: Parcel): LiveTeacher {
                    return LiveTeacher(
                            parcel.readString()!!,
                            parcel.readString(),
                            parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<LiveTeacher?> {
                    return arrayOfNulls(size)
                }
            }

            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.apply {
                    writeString(name)
                    writeString(avatar)
                    writeString(type)
                }
            }

        }


    }

    /**
     * Teacher intro mapped only through Gson; it is not Parcelable. playStatus is a var, so it can
     * change after parsing.
     */
    data class TeacherInfo(
            @SerializedName("portrait_url")
            val portrait: String,
            @SerializedName("audio_url")
            val audio: String,
            @SerializedName("audio_length")
            val audioLength: String,
            var playStatus: Int = 0
    )

    //中文纲要
    data class ChineseTextResultInfo(
            @SerializedName("course_title")
            val title: String,
            @SerializedName("audio_list")
            val audioList:List<String>?,
            var isPlaying: Boolean = false
    ):Parcelable{
        /**
         * A course title with its audio_list entries. isPlaying has no SerializedName, so it keeps
         * local playback state unless the JSON has an isPlaying key. It is still parcelled, as a
         * trailing 1 or 0 int after the audio list.
         */
        companion object {
            @JvmField
            val CREATOR = Creator()
        }

        class Creator: Parcelable.Creator<ChineseTextResultInfo> {
            override fun createFromParcel(parcel: Parcel): ChineseTextResultInfo {
                // title is read with !! to match the non-null field, while audioList may come back
                // null from createStringArrayList.
                return ChineseTextResultInfo(
                        parcel.readString()!!,
                        parcel.createStringArrayList(),
                        parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<ChineseTextResultInfo?> {
                return arrayOfNulls(size)
            }
        }
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel){
                writeString(title)
                writeStringList(audioList)
                writeInt(if (isPlaying) 1 else 0)
            }
        }

    }

    //听问应答
    data class AskAndAnswerSingleInfo(
            @SerializedName("content")
            val audioContent:String?,
            @SerializedName("url")
            val audiRul:String?
    ):Parcelable{
        /**
         * Both fields are nullable and are parcelled as two strings in declaration order.
         */
        companion object {
            @JvmField
            val CREATOR = Creator()
        }

        class Creator: Parcelable.Creator<AskAndAnswerSingleInfo>{
            override fun createFromParcel(parcel: Parcel): AskAndAnswerSingleInfo {
                return AskAndAnswerSingleInfo(
                parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<AskAndAnswerSingleInfo?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel){
                writeString(audioContent)
                writeString(audiRul)
            }
        }
    }

    //听问应答
    data class AskAndAnswerResultInfo(
            @SerializedName("stem")
            val stem:String?,
            @SerializedName("answer")
            val answerUrl:String?,
            var isPlaying: Boolean = false
    ):Parcelable{
        /**
         * Element type of Content.askAndAnswerList, filled from user_spoken_list. The writer
         * stores stem and answerUrl as nullable strings, then isPlaying as an int, so the Creator
         * reads two strings and then the flag.
         */
        companion object {
            @JvmField
            val CREATOR = Creator()
        }

        class Creator: Parcelable.Creator<AskAndAnswerResultInfo>{
            override fun createFromParcel(parcel: Parcel): AskAndAnswerResultInfo {
                return AskAndAnswerResultInfo(
                        parcel.readString(), parcel.readString(),parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<AskAndAnswerResultInfo?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            with(parcel){
                writeString(stem)
                writeString(answerUrl)
                writeInt(if (isPlaying) 1 else 0)
            }
        }
    }

    /**
     * Extra practice summary from extra_practice_data. All parameters have defaults, so Gson
     * builds it through the no-arg constructor and missing keys keep them; for example, locked
     * starts true. It is not Parcelable.
     */
    data class Addition (
            val id: Int = 0,
            val type: Int = 0,
            val icon: String? = null,
            var score: Int = 0,
            @SerializedName("question_count")
            val count: String = "",
            var stars: Int = 0,
            var locked: Boolean = true
    )

}
