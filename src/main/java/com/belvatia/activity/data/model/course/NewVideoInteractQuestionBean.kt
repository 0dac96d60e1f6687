/*
 * Models a video's set of interactive questions, filled from JSON through Gson's @SerializedName
 * keys and passed between Android components as a Parcelable tree. Data is the root: it holds a
 * start time and a list of NewVideoDotQuestion. Each question may carry an Option answer and any
 * of several bodies (text or image choices, a drag QuestionBody, a ConnectBody, a DragFillsBody),
 * and those bodies nest their own Parcelable records. Every type writes its fields in a fixed
 * order, and its CREATOR reads them back in exactly that order, with parents calling the
 * children's writeToParcel and createFromParcel. Nullable values are preceded by an int flag, 1
 * for present and 0 for null, while non-null lists are written as a count followed by their items.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * drawable :  0 空 1 点击状态 2 错误状态 3 正确
 */
data class NewVideoInteractQuestionBean(
        val data: Data
):BaseBean() {
    /**
     * Root payload, which Gson fills from start_time and question_info_list. Its parceled layout
     * is the long start, an int presence flag, then the question count and each question's own
     * record.
     */
    data class Data(
            @SerializedName("start_time")
            var start: Long,
            @SerializedName("question_info_list")
            var videoQuestion: List<NewVideoDotQuestion>?
    ):Parcelable {
        /**
         * Writes start first because createFromParcel reads the long before anything else; any
         * reordering here must be mirrored there, or every later read shifts.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(start)
            // The run block ends in a Unit call, which is non-null, so the elvis branch runs only
            // when videoQuestion itself is null. Example: two questions write 1, 2 and then two
            // records; null writes only 0; an empty list writes 1, 0 and reads back as an empty
            // list, not null.
            videoQuestion?.run {
                parcel.writeInt(1)
                parcel.writeInt(this.size)
                this.forEach {
                    // Each child is written with flags 0, so the flags passed to this method are
                    // not forwarded to the children.
                    it.writeToParcel(parcel, 0)
                }
            }?: run {
                parcel.writeInt(0)
            }
        }

        /**
         * Returns 0 because none of these fields holds a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR makes Kotlin expose it as the static CREATOR field that
         * Android's Parcel machinery looks up on Parcelable classes.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                val start = parcel.readLong()
                // A zero flag means the writer saw a null list; otherwise the next int is the
                // count, and exactly that many question records follow.
                val videoQuestion = if (parcel.readInt() != 0){
                    val size = parcel.readInt()
                    val list = mutableListOf<NewVideoDotQuestion>()
                    repeat(size) {
                        list.add(NewVideoDotQuestion.createFromParcel(parcel))
                    }
                    list
                }else{
                    null
                }
                return Data(start, videoQuestion)
            }

            /**
             * Supplies a null-filled array of the requested length for Parcel's typed array reads.
             */
            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }

    }

    data class NewVideoDotQuestion (
            @SerializedName("question_id")
            var id: Long,
            @SerializedName("question_type")
            var questionType: Int,
            var stem: String?,
            var parsing: String?,//解析
            var answer: Option?,//正确答案(题目)
            var stem_audio: String?,
            @SerializedName("display_type")
            var displayType: Int? = null,
            @SerializedName("options_num")
            var optionsTotalNum: Int? = null,
            @SerializedName("option_type")
            var optionType: Int? = null,

            @SerializedName("bg_img")
            var bgImage: String?,
            @SerializedName("question_img")
            var questionImage: String?,
            @SerializedName("text_choice_body")
            var textChoiceBody: List<TextChoiceBody>?,
            @SerializedName("img_choice_body")
            var imageChoiceBody: List<ImageChoiceBody>?,
            @SerializedName("drag_body")
            var dragBody: QuestionBody?,
            @SerializedName("connect_body")
            var connectBody: ConnectBody? = null,
            @SerializedName("drag_fills_body")
            var dragFillsBody: DragFillsBody? = null,
            var parentPath: String
    ): Parcelable {
        /**
         * Writes the fields in constructor order, with parentPath last. createFromParcel reads the
         * same sequence, so a field added here must be added at the same position there.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(id)
            parcel.writeInt(questionType)
            parcel.writeString(stem)
            parcel.writeString(parsing)

            // Option is written inline rather than through writeParcelable, so after checking this
            // flag the reader calls Option.createFromParcel directly.
            answer?.run {
                parcel.writeInt(1)
                this.writeToParcel(parcel, 0)
            } ?: run {
                parcel.writeInt(0)
            }

            parcel.writeString(stem_audio)

            // Nullable Ints use the same flag-then-value pattern. A displayType of 4 writes 1, 4,
            // while null writes a single 0, which keeps a real 0 distinct from an absent value.
            displayType?.run {
                parcel.writeInt(1)
                parcel.writeInt(this)
            } ?: run {
                parcel.writeInt(0)
            }
            optionsTotalNum?.run {
                parcel.writeInt(1)
                parcel.writeInt(this)
            } ?: run {
                parcel.writeInt(0)
            }
            optionType?.run {
                parcel.writeInt(1)
                parcel.writeInt(this)
            } ?: run {
                parcel.writeInt(0)
            }

            // Strings need no flag because writeString records null itself and readString returns
            // it.
            parcel.writeString(bgImage)
            parcel.writeString(questionImage)
            // Both choice lists use flag, count, items. Their order, text list before image list,
            // must match the reader.
            textChoiceBody?.run {
                parcel.writeInt(1)
                parcel.writeInt(this.size)
                this.forEach {
                    it.writeToParcel(parcel, 0)
                }
            }?: run {
                parcel.writeInt(0)
            }
            imageChoiceBody?.run {
                parcel.writeInt(1)
                parcel.writeInt(this.size)
                this.forEach {
                    it.writeToParcel(parcel, 0)
                }
            }?: run {
                parcel.writeInt(0)
            }

            // The three body objects each get a presence flag and follow in the order drag,
            // connect, drag-fills.
            dragBody?.run {
                parcel.writeInt(1)
                this.writeToParcel(parcel, 0)
            }?: run {
                parcel.writeInt(0)
            }

            connectBody?.run {
                parcel.writeInt(1)
                this.writeToParcel(parcel, 0)
            }?: run {
                parcel.writeInt(0)
            }

            dragFillsBody?.run {
                parcel.writeInt(1)
                this.writeToParcel(parcel, 0)
            }?: run {
                parcel.writeInt(0)
            }

            // parentPath is non-null in the constructor, so it is written unconditionally and read
            // back with a non-null assertion as the final value.
            parcel.writeString(parentPath)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<NewVideoDotQuestion> {
            /**
             * Reads every field in the exact order writeToParcel produced them; each nullable
             * field consumes its flag int before any payload.
             */
            override fun createFromParcel(parcel: Parcel): NewVideoDotQuestion {
                val id = parcel.readLong()
                val questionType = parcel.readInt()
                val stem = parcel.readString()
                val parsing = parcel.readString()
                val answer = if (parcel.readInt() != 0){
                    Option.createFromParcel(parcel)
                }
                else{
                    null
                }
                val stemAudio = parcel.readString()
                val displayType = if (parcel.readInt() != 0){
                    parcel.readInt()
                }else{
                    null
                }

                val optionTotalNum = if (parcel.readInt() != 0){
                    parcel.readInt()
                }else{
                    null
                }

                val optionType = if (parcel.readInt() != 0){
                    parcel.readInt()
                }else{
                    null
                }


                val bgImage = parcel.readString()
                val questionImage = parcel.readString()

                // A nonzero flag is followed by the count. The loop then consumes exactly that
                // many TextChoiceBody records before the image list's flag is read.
                val textChoiceBody = if (parcel.readInt() != 0){
                    val size = parcel.readInt()
                    val list : MutableList<TextChoiceBody> = mutableListOf()
                    repeat(size){
                        list.add(TextChoiceBody.createFromParcel(parcel))
                    }
                    list
                }else{
                    null
                }
                val imageChoiceBody = if (parcel.readInt() != 0){
                    val size = parcel.readInt()
                    val list : MutableList<ImageChoiceBody> = mutableListOf()
                    repeat(size){
                        list.add(ImageChoiceBody.createFromParcel(parcel))
                    }
                    list
                }else{
                    null
                }

                val dragBody = if (parcel.readInt() != 0){
                    QuestionBody.createFromParcel(parcel)
                }else{
                    null
                }

                val connectBody = if (parcel.readInt() != 0){
                    ConnectBody.createFromParcel(parcel)
                }else{
                    null
                }

                val dragFillBody = if (parcel.readInt() != 0){
                    DragFillsBody.createFromParcel(parcel)
                }else{
                    null
                }

                // Kotlin evaluates arguments left to right, so the readString for parentPath runs
                // after the drag-fills body has been read, matching the write order. The !! throws
                // if a null was read at that position.
                return NewVideoDotQuestion(id, questionType, stem, parsing, answer, stemAudio, displayType, optionTotalNum, optionType, bgImage,
                        questionImage, textChoiceBody, imageChoiceBody, dragBody, connectBody, dragFillBody, parentPath = parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<NewVideoDotQuestion?> {
                return arrayOfNulls<NewVideoDotQuestion>(size)
            }
        }

    }

    /**
     * Stored answer of a question: option may be null, and left and right are independently
     * optional ints.
     */
    data class Option(
            @SerializedName("option")
            val option: String?,
            @SerializedName("left")
            val left: Int?,
            @SerializedName("right")
            val right: Int?
    ): Parcelable{

        companion object CREATOR : Parcelable.Creator<Option> {
            override fun createFromParcel(parcel: Parcel): Option {
                // Arguments are evaluated left to right, so this reads option, then left's flag
                // and value, then right's flag and value. Example: Option("A", null, 3) was
                // written as the string, 0, 1, 3 and reads back unchanged.
                return Option(parcel.readString(), if (parcel.readInt() != 0) parcel.readInt() else null, if(parcel.readInt()!= 0) parcel.readInt() else null)
            }

            override fun newArray(size: Int): Array<Option?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Left and right each write 1 and then the value when present, or a single 0 when null.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(option)
            left?.run {
                parcel.writeInt(1)
                parcel.writeInt(this)

            }?: run {
                parcel.writeInt(0)
            }
            right?.run {
                parcel.writeInt(1)
                parcel.writeInt(this)


            }?: run {
                parcel.writeInt(0)
            }

        }

        override fun describeContents(): Int {
            return 0
        }
    }

    /**
     * A text choice. option and content are non-null in the constructor and are read back with !!,
     * while audio_path may stay null.
     */
    data class TextChoiceBody(
            @SerializedName("option")
            val option: String,
            @SerializedName("content")
            val content: String,
            @SerializedName("audio_path")
            val audio_path: String?
    ): Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(option)
            parcel.writeString(content)
            parcel.writeString(audio_path)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<TextChoiceBody> {
            override fun createFromParcel(parcel: Parcel): TextChoiceBody {
                // The three readString calls run in argument order: option, content, then
                // audio_path.
                return TextChoiceBody(parcel.readString()!!, parcel.readString()!!, parcel.readString())
            }

            override fun newArray(size: Int): Array<TextChoiceBody?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * An image choice whose two strings are both required; the reader asserts that each is
     * non-null.
     */
    data class ImageChoiceBody(
            @SerializedName("option")
            val option: String,
            @SerializedName("image_path")
            val imagePath: String
    ): Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(option)
            parcel.writeString(imagePath)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ImageChoiceBody> {
            override fun createFromParcel(parcel: Parcel): ImageChoiceBody {
                return ImageChoiceBody(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<ImageChoiceBody?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Drag question layout: a required list of ChoiceBody items plus optional left and right
     * DragHoldInfo, parsed from the options, left and right keys.
     */
    data class QuestionBody(
            @SerializedName("options")
            val choiceBody: List<ChoiceBody>,
            @SerializedName("left")
            val leftHold: DragHoldInfo?,
            @SerializedName("right")
            val rightHold: DragHoldInfo?
    ): Parcelable {
        /**
         * choiceBody is non-null, so it gets no presence flag, just the count and then each item.
         * An empty list writes only 0 and reads back as an empty list.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(choiceBody.size)
            choiceBody.forEach {
                it.writeToParcel(parcel, 0)
            }
            leftHold?.run {
                parcel.writeInt(1)
                this.writeToParcel(parcel, 0)
            }?: run {
                parcel.writeInt(0)
            }
            rightHold?.run {
                parcel.writeInt(1)
                this.writeToParcel(parcel, 0)
            }?: run {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<QuestionBody> {
            override fun createFromParcel(parcel: Parcel): QuestionBody {
                // repeat reads the count once, then that many ChoiceBody records are read, then
                // the left flag and the right flag in that order.
                return QuestionBody(mutableListOf<ChoiceBody>().apply {
                    repeat(parcel.readInt()){
                        add(ChoiceBody.createFromParcel(parcel))
                    }
                },
                        if (parcel.readInt() != 0){
                    DragHoldInfo.createFromParcel(parcel)
                } else{
                    null
                },
                        if (parcel.readInt() != 0){
                            DragHoldInfo.createFromParcel(parcel)
                        }else{
                            null
                        })
            }

            override fun newArray(size: Int): Array<QuestionBody?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Connect question: questions and options are two separate non-null lists, each parceled as a
     * count followed by its items, questions first.
     */
    data class ConnectBody(
            @SerializedName("questions")
            val questions: List<ConnectQuestion>,
            @SerializedName("options")
            val options: List<ConnectOption>
    ): Parcelable{
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(questions.size)
            questions.forEach {
                it.writeToParcel(parcel, 0)
            }
            parcel.writeInt(options.size)
            options.forEach {
                it.writeToParcel(parcel, 0)
            }

        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ConnectBody> {
            override fun createFromParcel(parcel: Parcel): ConnectBody {
                // Both lists are rebuilt as mutable lists in the same questions-then-options order
                // that the writer used.
                return ConnectBody(
                    mutableListOf<ConnectQuestion>().apply {
                        repeat(parcel.readInt()){
                            add(ConnectQuestion.createFromParcel(parcel))
                        }
                    },
                    mutableListOf<ConnectOption>().apply {
                        repeat(parcel.readInt()){
                            add(ConnectOption.createFromParcel(parcel))
                        }
                    }
                )
            }

            override fun newArray(size: Int): Array<ConnectBody?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class ConnectQuestion(
            @SerializedName("qid")
            val qid: Int,
            @SerializedName("text")
            val text: String,
            @SerializedName("img")
            val img: String,
            @SerializedName("type")
            val type: Int,
            @SerializedName("answer")
            val answer: Int,
            var currentState: Int = 0
    ): Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(qid)
            parcel.writeString(text)
            parcel.writeString(img)
            parcel.writeInt(type)
            parcel.writeInt(answer)
            // currentState is parceled too, so a value assigned after parsing survives a round
            // trip through a Parcel.
            parcel.writeInt(currentState)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ConnectQuestion> {
            override fun createFromParcel(parcel: Parcel): ConnectQuestion {
                // Six reads in write order: qid, text, img, type, answer, currentState. text and
                // img must not have been written as null.
                return ConnectQuestion(parcel.readInt(), parcel.readString()!!, parcel.readString()!!, parcel.readInt(), parcel.readInt(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<ConnectQuestion?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Option side of a connect task, with the same mutable currentState as ConnectQuestion but no
     * answer field.
     */
    data class ConnectOption(
            @SerializedName("oid")
            val oid: Int,
            @SerializedName("text")
            val text: String,
            @SerializedName("img")
            val img: String,
            @SerializedName("type")
            val type: Int,
            var currentState: Int = 0
    ): Parcelable{
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(oid)
            parcel.writeString(text)
            parcel.writeString(img)
            parcel.writeInt(type)
            parcel.writeInt(currentState)

        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ConnectOption> {
            override fun createFromParcel(parcel: Parcel): ConnectOption {
                // Reads oid, text, img, type and currentState in the order they were written.
                return ConnectOption(parcel.readInt(), parcel.readString()!!, parcel.readString()!!, parcel.readInt(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<ConnectOption?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Drag-fill task: questions and options are parceled like ConnectBody, as two count-prefixed
     * lists with questions first.
     */
    data class DragFillsBody(
            @SerializedName("questions")
            val questions: List<DragFillsQuestion>,
            @SerializedName("options")
            val options: List<DragFillsOption>
    ): Parcelable{
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(questions.size)
            questions.forEach {
                it.writeToParcel(parcel, 0)
            }
            parcel.writeInt(options.size)
            options.forEach {
                it.writeToParcel(parcel, 0)
            }

        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<DragFillsBody> {
            override fun createFromParcel(parcel: Parcel): DragFillsBody {
                return DragFillsBody(
                        mutableListOf<DragFillsQuestion>().apply {
                            repeat(parcel.readInt()){
                                add(DragFillsQuestion.createFromParcel(parcel))
                            }
                        },
                        mutableListOf<DragFillsOption>().apply {
                            repeat(parcel.readInt()){
                                add(DragFillsOption.createFromParcel(parcel))
                            }
                        }
                )
            }

            override fun newArray(size: Int): Array<DragFillsBody?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * One drag-fill sentence. answer is a list of ints, written as its size followed by each
     * value.
     */
    data class DragFillsQuestion(
            @SerializedName("index")
            val index: Int,
            @SerializedName("text")
            val text: String,
            @SerializedName("space_num")
            val space_num: Int,
            @SerializedName("answer")
            val answer: List<Int>
    ): Parcelable{
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(index)
            parcel.writeString(text)
            parcel.writeInt(space_num)
            // Example: an answer of [2, 5] writes 2, 2, 5 after space_num; the reader's repeat
            // reads the first 2 as the count and then two ints.
            parcel.writeInt(answer.size)
            answer.forEach {
                parcel.writeInt(it)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<DragFillsQuestion> {
            override fun createFromParcel(parcel: Parcel): DragFillsQuestion {
                return DragFillsQuestion(parcel.readInt(), parcel.readString()!!, parcel.readInt(), mutableListOf<Int>().apply {
                    repeat(parcel.readInt()){
                        add(parcel.readInt())
                    }
                })
            }

            override fun newArray(size: Int): Array<DragFillsQuestion?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A draggable fill option, parceled as oid then text.
     */
    data class DragFillsOption(
            @SerializedName("oid")
            val oid: Int,
            @SerializedName("text")
            val text: String
    ): Parcelable{
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(oid)
            parcel.writeString(text)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<DragFillsOption> {
            override fun createFromParcel(parcel: Parcel): DragFillsOption {
                return DragFillsOption(parcel.readInt(), parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<DragFillsOption?> {
                return arrayOfNulls(size)
            }
        }

    }
    /**
     * One entry in a drag question's options list: an index and a required image path.
     */
    data class ChoiceBody(
            @SerializedName("index")
            val index: Int,
            @SerializedName("image_path")
            val imagePath: String
    ): Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(index)
            parcel.writeString(imagePath)

        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ChoiceBody> {
            override fun createFromParcel(parcel: Parcel): ChoiceBody {
                return ChoiceBody(parcel.readInt(), parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<ChoiceBody?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Text and audio for a drag hold area. Both strings are nullable and are written without
     * flags, since writeString handles null.
     */
    data class DragHoldInfo(
            var text : String?,
            var audio_path : String?
    ): Parcelable {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(text)
            parcel.writeString(audio_path)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<DragHoldInfo> {
            override fun createFromParcel(parcel: Parcel): DragHoldInfo {
                return DragHoldInfo(parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<DragHoldInfo?> {
                return arrayOfNulls(size)
            }
        }


    }


    /**
     * Connect item states as plain Int constants. currentState in ConnectQuestion and
     * ConnectOption starts at CONNECT_STATE_EMPTY's value, and nothing here limits it to the range
     * 0 to 3.
     */
    companion object {
        const val CONNECT_STATE_EMPTY = 0
        const val CONNECT_STATE_CLICK = 1
        const val CONNECT_STATE_WRONG = 2
        const val CONNECT_STATE_RIGHT = 3
    }
}
