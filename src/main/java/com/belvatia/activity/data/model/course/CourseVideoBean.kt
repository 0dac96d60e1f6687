/*
 * Holds a course video response parsed by Gson (the video's details, optional groups of timed
 * questions, optional zip name and URL) and lets each nested model be passed through an Android
 * Parcel. Each nested class writes its fields in a fixed order in writeToParcel, and its CREATOR
 * reads them back in exactly that order, so the two sides must always change together. A nullable
 * object or Int is written as an int flag (1 then the payload, or 0 alone), and a list of objects
 * is written as its size followed by each element. Data writes its VideoInfo, then the question
 * groups, and each VideoQuestion in turn writes its own LinkLineBody, JudgementAnswer and
 * NewVideoDotQuestion. SensorProperties is parcelled the same way but is not part of Data.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * Top-level bean: only the nested Data payload is parcelled, and the outer class itself does not
 * implement Parcelable.
 */
data class CourseVideoBean(
    val data: Data
): BaseBean() {

    /**
     * Payload whose JSON keys are mapped through SerializedName; the question list and the zip
     * info may be absent, so both are written with a presence flag.
     */
    data class Data(
        @SerializedName("video_info")
        val videoInfo: VideoInfo,
        @SerializedName("video_question_info")
        var videoQuestion: List<VideoQuestionWrapper>?,
        @SerializedName("video_dot_zip_info")
        val videoDotZipInfo: VideoDotZipInfo?
    ) : Parcelable {
        /**
         * Written layout is VideoInfo fields, flag and question groups, then flag and zip info;
         * createFromParcel below consumes the same sequence.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // VideoInfo has no flag because it is non-null and is always present.
            videoInfo.writeToParcel(parcel, 0)
            // For two groups this writes 1, 2, then the two group payloads; a null list writes
            // only 0, and createFromParcel turns that back into null rather than an empty list.
            videoQuestion?.run {
                parcel.writeInt(1)
                parcel.writeInt(size)
                forEach {
                    it.writeToParcel(parcel, 0)
                }
            } ?: run {
                parcel.writeInt(0)
            }
            videoDotZipInfo?.run {
                parcel.writeInt(1)
                videoDotZipInfo.writeToParcel(parcel, 0)
            } ?: run {
                parcel.writeInt(0)
            }
        }

        /**
         * Zero means no file descriptors are carried; every class here returns the same value.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            /**
             * Reading must follow the write order exactly, since a Parcel has no field names and
             * any offset shifts every later value.
             */
            override fun createFromParcel(parcel: Parcel): Data {
                val videoInfo = VideoInfo.createFromParcel(parcel)
                // The size read here sizes the ArrayList up front and bounds the loop, so one
                // element is read for each element that was written.
                val videoQuestion = if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    ArrayList<VideoQuestionWrapper>(size).apply {
                        repeat(size) {
                            add(VideoQuestionWrapper.createFromParcel(parcel))
                        }
                    }
                }
                // The 0/1 flag decides whether a zip info payload follows at all.
                val videoDotZipInfo = if(parcel.readInt() == 0) null else VideoDotZipInfo.createFromParcel(parcel)
                return Data(videoInfo, videoQuestion, videoDotZipInfo)
            }

            /**
             * Needed by Parcelable.Creator for typed arrays; all slots start as null.
             */
            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Playback details of one video; experienceLength is the only nullable Int here and so the
     * only field written with a flag.
     */
    data class VideoInfo(
        val id: Int,
        val qid: Int,
        @SerializedName("video_name")
        val title: String?,
        @SerializedName("video_sd_url")
        val sdUrl: String?,
        @SerializedName("video_hd_url")
        val hdUrl: String?,
        @SerializedName("experience_length")
        val experienceLength: Int?,
        @SerializedName("experience_toast")
        val experienceToast: String?,
        val length: Int,
        val size: Int
    ) :Parcelable{
        /**
         * Strings are written directly because Parcel.writeString accepts null and readString
         * returns it.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeInt(qid)
            parcel.writeString(title)
            parcel.writeString(sdUrl)
            parcel.writeString(hdUrl)
            // The also block runs before the outer writeInt, so a value of 30 writes 1 and then
            // 30, while null falls to the elvis and writes only 0; the reader checks the flag
            // before reading the value.
            parcel.writeInt(experienceLength?.also { parcel.writeInt(1) } ?: 0)
            parcel.writeString(experienceToast)
            parcel.writeInt(length)
            parcel.writeInt(size)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<VideoInfo> {
            override fun createFromParcel(parcel: Parcel): VideoInfo {
                // The argument order must match the write order: id, qid, the three strings, the
                // flagged experienceLength, the toast, length, size.
                return VideoInfo(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if(parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<VideoInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * One timed group of questions; questions is non-null, so its size is written without a
     * presence flag.
     */
    data class VideoQuestionWrapper(
        @SerializedName("start_time")
        var start: Long,
        @SerializedName("end_time")
        val end: Long,
        @SerializedName("countdown")
        val countDown: Long,
        @SerializedName("question_list")
        var questions: List<VideoQuestion>
    ) :Parcelable{
        /**
         * Layout: start, end, countdown as longs, then the count and each VideoQuestion in list
         * order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(start)
            parcel.writeLong(end)
            parcel.writeLong(countDown)
            // An empty list writes 0 here, and the reader then produces an empty list, not null.
            parcel.writeInt(questions.size)
            questions.forEach {
                it.writeToParcel(parcel, 0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<VideoQuestionWrapper> {
            override fun createFromParcel(parcel: Parcel): VideoQuestionWrapper {
                val start = parcel.readLong()
                val end = parcel.readLong()
                val countDown = parcel.readLong()
                // The count read here must be the value written before the questions; each
                // VideoQuestion consumes its own flagged fields, which keeps the next question
                // aligned.
                val size = parcel.readInt()
                val questionList = ArrayList<VideoQuestion>(size)
                repeat(size) {
                    questionList.add(VideoQuestion.createFromParcel(parcel))
                }
                return VideoQuestionWrapper(start, end, countDown, questionList)
            }

            override fun newArray(size: Int): Array<VideoQuestionWrapper?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Name and URL of a zip; both strings are non-null in the model.
     */
    data class VideoDotZipInfo(
        @SerializedName("url")
        val videoDotZipUrl :String,
        @SerializedName("name")
        val videoDotZipName: String
    ) : Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(videoDotZipUrl)
            parcel.writeString(videoDotZipName)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<VideoDotZipInfo> {
            override fun createFromParcel(parcel: Parcel): VideoDotZipInfo {
                // The `!!` casts assume both strings were written non-null, and a null read here
                // throws.
                return VideoDotZipInfo(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<VideoDotZipInfo?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * One interactive question; most fields are optional and carry defaults, so JSON that lacks a
     * key leaves that field null.
     */
    data class VideoQuestion(
        var id: Long,
        var qid: Int,
        @SerializedName("question_type")
        var type: Int,
        val subject: Int? = null,
        var parsing: String? = null,
        @SerializedName("choice_body")
        var choiceOptions: List<String>? = null,
        var stem: String? = null,
        var stem_audio: String? = null,
        var translate: String? = null,
        @SerializedName("choice_answer")
        var choiceAnswer: String? = null,
        @SerializedName("time_limit")
        val timeLimit: Int? = null,
        @SerializedName("connection_answer")
        var linkLineAnswer: List<String>? = null,
        @SerializedName("connection_body")
        var linkLineOptions: LinkLineBody? = null,
        @SerializedName("parsing_audio")
        val parsingAudio: String? = null,
        @SerializedName("judgement_answer")
        var judgementAnswer: JudgementAnswer? = null,

        var newVideoQuestion: NewVideoInteractQuestionBean.NewVideoDotQuestion? = null
    ) :Parcelable{
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Sixteen fields are written in constructor order, and createFromParcel reads the same
         * sixteen in the same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(id)
            parcel.writeInt(qid)
            parcel.writeInt(type)
            // A subject of 5 writes 1 then 5; null writes 0, and timeLimit below follows the same
            // scheme.
            subject?.run {
                parcel.writeInt(1)
                parcel.writeInt(this)
            } ?: run { parcel.writeInt(0) }
            parcel.writeString(parsing)
            // writeStringList records null as a length of -1, and createStringArrayList returns
            // null for it, so no flag is needed for string lists.
            parcel.writeStringList(choiceOptions)
            parcel.writeString(stem)
            parcel.writeString(stem_audio)
            parcel.writeString(translate)
            parcel.writeString(choiceAnswer)
            timeLimit?.run {
                parcel.writeInt(1)
                parcel.writeInt(this)
            } ?: run { parcel.writeInt(0) }
            parcel.writeStringList(linkLineAnswer)
            // Nested Parcelable objects are flagged so that a null one is written as a single 0.
            linkLineOptions?.run {
                parcel.writeInt(1)
                linkLineOptions!!.writeToParcel(parcel, 0)
            } ?: run { parcel.writeInt(0) }
            parcel.writeString(parsingAudio)
            judgementAnswer?.run {
                parcel.writeInt(1)
                judgementAnswer!!.writeToParcel(parcel, 0)
            } ?: run { parcel.writeInt(0) }
            // Inside run the receiver is the NewVideoDotQuestion, so writeToParcel here is called
            // on that object, not on this VideoQuestion.
            newVideoQuestion?.run {
                parcel.writeInt(1)
                writeToParcel(parcel, 0)
            } ?: run { parcel.writeInt(0) }
        }

        companion object CREATOR : Parcelable.Creator<VideoQuestion> {
            /**
             * Each flagged read first consumes the 0/1 int and then the payload only when the flag
             * is non-zero.
             */
            override fun createFromParcel(parcel: Parcel): VideoQuestion {
                val id :Long = parcel.readLong()
                val qid :Int = parcel.readInt()
                val type :Int = parcel.readInt()
                val subject :Int? = if (parcel.readInt() == 0) null else parcel.readInt()
                val parsing :String? = parcel.readString()
                // A null list written with writeStringList comes back as null here.
                val choiceOptions :List<String>? = parcel.createStringArrayList()
                val stem :String? = parcel.readString()
                val stemAudio :String? = parcel.readString()
                val translate :String? = parcel.readString()
                val choiceAnswer :String? = parcel.readString()
                val timeLimit :Int? = if (parcel.readInt() == 0) null else parcel.readInt()
                val linkLineAnswer :List<String>? = parcel.createStringArrayList()
                val linkLineOptions :LinkLineBody? = if (parcel.readInt() == 0) null else LinkLineBody.createFromParcel(parcel)
                val parsingAudio :String? = parcel.readString()
                val judgementAnswer :JudgementAnswer? = if (parcel.readInt() == 0) null else JudgementAnswer.createFromParcel(parcel)
                // This is the last field, so the parcel offset after it is where the next question
                // or group starts.
                val newVideoQuestion :NewVideoInteractQuestionBean.NewVideoDotQuestion? = if (parcel.readInt() == 0) null else NewVideoInteractQuestionBean.NewVideoDotQuestion.createFromParcel(parcel)
                return VideoQuestion(id, qid, type, subject, parsing, choiceOptions,
                    stem, stemAudio, translate, choiceAnswer, timeLimit, linkLineAnswer,
                    linkLineOptions, parsingAudio, judgementAnswer, newVideoQuestion)
            }

            override fun newArray(size: Int): Array<VideoQuestion?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Course, subsection and playback properties carried between screens; lastResumeSeconds
     * defaults to -1 when no position is set.
     */
    data class SensorProperties(
        var courseId: Long,
        var courseTitle: String,
        var courseType: String,
        var subsectionId: Long,
        var subsectionMixId: String?,
        var subsectionName: String,
        var lastResumeSeconds :Int = -1,
        var length :Int = 0,
        var videoId :Int = 0,
        var videoDetailId :Int = 0,
        var isTodayCourse :Boolean,
        var videoTitle :String? = null,
        var contentFinishedBefore :Boolean = false    //内容是否已学习完成或部分学习
    ) :Parcelable {
        /**
         * Booleans are stored as ints 1/0 because the write and read pair use writeInt and
         * readInt.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(courseId)
            parcel.writeString(courseTitle)
            parcel.writeString(courseType)
            parcel.writeLong(subsectionId)
            // Only subsectionMixId and videoTitle are nullable strings; the remaining strings are
            // read back with `!!`.
            parcel.writeString(subsectionMixId)
            parcel.writeString(subsectionName)
            parcel.writeInt(lastResumeSeconds)
            parcel.writeInt(length)
            parcel.writeInt(videoId)
            parcel.writeInt(videoDetailId)
            parcel.writeInt(if(isTodayCourse) 1 else 0)
            parcel.writeString(videoTitle)
            parcel.writeInt(if(contentFinishedBefore) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<SensorProperties> {
            override fun createFromParcel(parcel: Parcel): SensorProperties {
                // Positional reads must stay in write order; for example isTodayCourse is the
                // eleventh value and is read as readInt() != 0.
                return SensorProperties(parcel.readLong(), parcel.readString()!!, parcel.readString()!!, parcel.readLong(),
                    parcel.readString(), parcel.readString()!!, parcel.readInt(), parcel.readInt(),
                    parcel.readInt(), parcel.readInt(), parcel.readInt() != 0, parcel.readString(), parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<SensorProperties?> {
                return arrayOfNulls(size)
            }
        }
    }

    //连线题bean
    data class LinkLineBody(
        val left: List<LinkLineItem>,
        val right: List<LinkLineItem>
    ) :Parcelable{
        /**
         * Each side is written as its size followed by its items; left always comes before right.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(left.size)
            left.forEach {
                it.writeToParcel(parcel, 0)
            }
            parcel.writeInt(right.size)
            right.forEach {
                it.writeToParcel(parcel, 0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<LinkLineBody> {
            override fun createFromParcel(parcel: Parcel): LinkLineBody {
                // The left count is read first and bounds the left loop, and the right count is
                // then read from the next int.
                val l = parcel.readInt()
                val leftList = ArrayList<LinkLineItem>(l).apply {
                    repeat(l) {
                        add(LinkLineItem.createFromParcel(parcel))
                    }
                }
                val r = parcel.readInt()
                val rightList = ArrayList<LinkLineItem>(r).apply {
                    repeat(r) {
                        add(LinkLineItem.createFromParcel(parcel))
                    }
                }
                return LinkLineBody(leftList, rightList)
            }

            override fun newArray(size: Int): Array<LinkLineBody?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * One entry of a matching pair's side: an int type and non-null content text.
     */
    data class LinkLineItem(
        val type: Int,
        val content: String
    ) :Parcelable{
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(type)
            parcel.writeString(content)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<LinkLineItem> {
            override fun createFromParcel(parcel: Parcel): LinkLineItem {
                // Content is read with `!!` and so it must have been written non-null.
                return LinkLineItem(parcel.readInt(), parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<LinkLineItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * True/false answer, read from the JSON key content.
     */
    data class JudgementAnswer(
        @SerializedName("content")
        val answer: Boolean
    ):Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // True is written as 1 and false as 0.
            parcel.writeInt(if(answer) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<JudgementAnswer> {
            override fun createFromParcel(parcel: Parcel): JudgementAnswer {
                // Any non-zero int is read back as true.
                return JudgementAnswer(parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<JudgementAnswer?> {
                return arrayOfNulls(size)
            }
        }
    }
}
