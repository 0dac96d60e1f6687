/*
 * Maps a question-list response from JSON, through Gson's SerializedName keys, into Question
 * objects, and lets each Question and its nested body and answer types travel through an Android
 * Parcel. Question also derives display data from its raw HTML stem. The sorting, completion and
 * cloze getters swap each input tag for a generated or annotated input tag, and linkLineList turns
 * the connection body and answer into LinkLineData rows. These derived values live in backing
 * fields that are filled on first read. They are neither parceled nor part of data-class equality,
 * so a Question read from a Parcel computes them again. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.tools.SubjectExerciseBean
import com.belvatia.activity.widget.linklineview.LinkItem
import java.util.regex.Pattern

/**
 * Adds a single Data payload on top of BaseBean.
 */
data class NewQuestionListBean(val data: Data) : BaseBean() {

    /**
     * Holds the questions and the optional star rule from oral_rules. videoDataList has no
     * SerializedName, so Gson binds it only from a key spelled videoDataList; otherwise it stays
     * null unless assigned.
     */
    data class Data(
            @SerializedName("question_list") val list: ArrayList<Question>,
            @SerializedName("oral_rules") val arithmeticRule: ArithmeticRule? = null,
            var videoDataList: List<SubjectExerciseBean.ExplainVideo>? = null
    )


    /**
     * Describes one question, with a separate body and answer pair for each question kind, most of
     * them nullable. subQuestionList nests more Questions of the same shape, and the derived
     * getters below read stem together with the answer field of their own kind. type carries the
     * server's question_type. questionType is a separate int that defaults to 0, and clozeStem
     * checks it.
     */
    data class Question(
            val id: Long,
            val qid: Int,
            @SerializedName("question_type")
            var type: Int,
            val stem: String,
            var parsing: String? = null,
            @SerializedName("question_sub_type")
            var subType: Int? = null,
            @SerializedName("stem_audio")
            var stemAudio: String? = null,
            @SerializedName("parsing_audio")
            val parsingAudio: String? = null,
            @SerializedName("log")
            var qlog: QLogBean? = null,
            var translate: String? = null,
            @SerializedName("time_limit")
            val timeLimit: Int? = null,
            @SerializedName("bg_img")
            var bgImg: String? = null,
            @SerializedName("question_img")
            var questionImg: String? = null,
            var collected: Boolean,
            @SerializedName("correct_num")
            var correct: Int? = null,
            @SerializedName("incorrect_num")
            var incorrect: Int? = null,
            @SerializedName("choice_body")
            var choiceOptions: List<String>? = null,
            @SerializedName("choice_answer")
            var choiceAnswer: Int? = null,
            @SerializedName("judgement_body")
            var judgementBody: JudgementBody? = null,
            @SerializedName("judgement_answer")
            var judgementAnswer: JudgementAnswer? = null,
            //填空
            @SerializedName("completion_answer")
            var completionAnswer: List<List<String>>? = null,
            //连线
            @SerializedName("connection_body")
            var linkLineOptions: LinkLineBody? = null,
            @SerializedName("connection_answer")
            var linkLineAnswer: List<String>? = null,
            //排序
            @SerializedName("sorting_answer")
            var sortAnswer: List<ClickSetItem>? = null,
            //完形
            @SerializedName("cloze_body")
            var clozeOptions: List<List<String>>? = null,
            @SerializedName("cloze_answer")
            var clozeAnswer: List<ClozeAnswerItem>? = null,
            //听力
            @SerializedName("listening_body")
            var listeningChoices: List<String>? = null,
            @SerializedName(value = "listening_answer")
            var listeningAnswer: Int? = null,
            //口算
            @SerializedName("oral_answer")
            val arithmeticAnswer: ArithmeticAnswer? = null,
            @SerializedName("stem_image")
            val stemImage: ImageBody? = null,
            @SerializedName("body_image")
            val bodyImage: ImageBody? = null,
            @SerializedName("subquestion_list")
            val subQuestionList: ArrayList<Question>? = null,
            val grade: Int = -1,
            val subject: Int = -1,
            var sensors: QuestionSensors? = null,
            var bigAnswer: String? = null,
            var recordType: Int = 0,
            var questionType: Int = 0,//题目类型， 用于视频题目等
            var isRight: Boolean = false,
            var hadAnswer: Boolean = false
    ) : Parcelable {

        // Serves Parcel readers and the recursive sub-question reads in the Parcel constructor;
        // newArray returns an all-null array for the caller to fill. The companion also holds the
        // regex strings and type codes used below.
        companion object CREATOR : Parcelable.Creator<Question> {
            override fun createFromParcel(parcel: Parcel): Question {
                return Question(parcel)
            }

            override fun newArray(size: Int): Array<Question?> {
                return arrayOfNulls(size)
            }

            /**
             * Matches any tag except one whose name begins with img right after the bracket and
             * optional slashes, so stripping with it keeps lowercase img tags. The lookahead is
             * case-sensitive, so an uppercase IMG tag is stripped as well.
             */
            const val htmlTagPattern = "<[/]*?(?!img)[^>]+>"
            /**
             * Matches an input tag case-insensitively from <input to the nearest end. At each
             * position it tries />, then a separate </input> closing tag, then a plain >. For
             * example, <input type="text"></input> is taken whole, closing tag included.
             */
            const val inputTagPattern = "(?i)<(input).*?(/>|></(input)>|>)"
            /**
             * Sorting questions find their click slots with the same input-tag pattern.
             */
            const val clickSetTagPattern = inputTagPattern
            /**
             * Captures the raw width and height values from width:...;height:... text, units
             * included. For example, width:60px;height:30px gives 60px and 30px, and the getters
             * then keep only digits and dots.
             */
            const val widthHeightPattern = "(?:\\s*)width\\s*:\\s*(\\S*)(?:\\s*;\\s*)height\\s*:\\s*(\\S*)\\b"
            /**
             * Lazily matches one style attribute, up to the first closing double quote.
             */
            const val stylePattern = "style=\"(.*?)\""
            const val pTagPattern = "<(p|P)>(.*?)</(p|P)>"

            //选择题
            const val QUESTION_SINGLE_CHOICE = 1
            //填空题
            const val QUESTION_COMPLETION = 2
            //连线
            const val QUESTION_LINK_LINE = 3
            //排序
            const val QUESTION_SORT = 4
            //判断
            const val QUESTION_JUDGE = 5
            //完形(填空)
            const val QUESTION_CLOZE = 6
            //多选
            const val QUESTION_MULTI_2_MULTI = 7
            //口算
            const val QUESTION_ARITHMETIC = 9
            //计算
            const val QUESTION_COMPUTATION = 10
            //听力
            const val QUESTION_LISTENING = 11
            //口语
            const val QUESTION_SPEAKING = 12
            //大题
            const val QUESTION_BIG = 13
            //阅读理解
            const val QUESTION_READING_COMPREHENSION = 14

            /**
             * 视频专用题型
             */
            //文字选择题
            const val VIDEO_QUESTION_TEXT_CHOICE = 15
            //图片选择题
            const val VIDEO_QUESTION_IMAGE_CHOICE = 16
            //拖拽题
            const val VIDEO_QUESTION_DRAG = 17
            //点击题
            const val VIDEO_QUESTION_CLICK = 18
            //问答题
            const val QUESTION_ASK_AND_ANSWER = 19
            //语文朗读
            const val VIDEO_QUESTION_CHINESE_SPEAK = 20
            //连线题
            const val QUESTION_CONNECT = 21
            //拖拽填充
            const val QUESTION_DRAG_FILLS = 22


            //排序题里面点击按钮的样式
            private fun generateNewClickSet() = "<input value=\"click\"/>"

            //填空的样式
            private fun generateNewInput(value: String) = "<input value=\"$value\"/>"

        }

        //新的排序题的题干
        var clickSetQuestionStem: String? = null
            get() {
                // Computed once and cached in the backing field. An empty result counts as not
                // cached, so an empty stem is rebuilt on every read. Without sortAnswer, only
                // &nbsp; is turned into spaces.
                if (field.isNullOrEmpty()) {
                    if (sortAnswer.isNullOrEmpty()) {
                        field = stem.replace("&nbsp;", " ")
                    } else {
                        // Every input tag is first swapped for a <REPLACE> marker, so the loop
                        // below can count the markers and rewrite them one at a time.
                        field = stem.replace(Regex(clickSetTagPattern), "<REPLACE>").replace("&nbsp;", " ")
                        // The matcher scans the string as it was when the matcher was created, so
                        // reassigning field inside the loop does not disturb it. Each find is one
                        // marker, and replaceFirst turns the leftmost remaining marker into the
                        // click input. Example: a<input type="text">b<input/>c becomes a<input
                        // value="click"/>b<input value="click"/>c.
                        Pattern.compile("<REPLACE>", Pattern.CASE_INSENSITIVE).matcher(field!!).apply {
                            while (find()) {
                                field = field?.replaceFirst(Regex("<REPLACE>"), generateNewClickSet())
                            }
                        }
                    }
                }
                return field
            }

        //新的填空题的题干
        var correctStem: String? = null
            get() {
                // Cached like clickSetQuestionStem. Unlike correctStem2, &nbsp; is kept as is
                // here.
                if (field.isNullOrEmpty()) {
                    // Without completion answers, the raw stem is cached unchanged, including any
                    // &nbsp;.
                    if (completionAnswer.isNullOrEmpty()) {
                        field = stem
                    } else {
                        // As in clickSetQuestionStem, input tags become markers first, and order
                        // then pairs the n-th marker with the n-th answer list.
                        field = stem.replace(Regex(inputTagPattern), "<REPLACE>")
                        var order = 0
                        Pattern.compile("<REPLACE>", Pattern.CASE_INSENSITIVE).matcher(field!!).apply {
                            while (find()) {
                                // Markers beyond completionAnswer.size stay in the result as
                                // literal <REPLACE> text, and answer lists beyond the marker count
                                // are ignored.
                                if (order < completionAnswer!!.size) {
                                    val answer = StringBuilder()
                                    completionAnswer!![order].forEach { item ->
                                        answer.append(item).append("|")
                                    }
                                    // Alternatives for one blank are joined with "|" and the
                                    // trailing bar is cut. An empty alternative list gives an
                                    // empty value. Example:
                                    // [["3","three"],["5"]] gives value="3|three", then value="5".
                                    field = field?.replaceFirst(Regex("<REPLACE>"), Regex.escapeReplacement(generateNewInput(answer.removeSuffix("|").toString())))
                                    order++
                                }
                            }
                        }
                    }
                }
                return field
            }


        // Unlike correctStem, the original input tags are kept and rewritten in place, so their
        // other attributes survive. Only the text type="text" is swapped for answer, width and
        // height attributes.
        var correctStem2: String? = null
            get() {
                // Cached until set to null. &nbsp; becomes a space before the input tags are
                // matched, in both branches.
                if (field.isNullOrEmpty()) {
                    // Both branches replace &nbsp;, so even the no-answer result differs from
                    // correctStem's raw stem.
                    if (completionAnswer.isNullOrEmpty()) {
                        field = stem.replace("&nbsp;", " ")
                    } else {
                        field = stem.replace("&nbsp;", " ")
                        var order = 0
                        // Tags are matched directly on the &nbsp;-free string, with no markers.
                        // The matcher keeps that pre-rewrite string, so rewriting field does not
                        // shift later matches.
                        Pattern.compile(inputTagPattern, Pattern.CASE_INSENSITIVE).matcher(field!!).apply {
                            while (find()) {
                                if (order < completionAnswer!!.size) {
                                    val answer = StringBuilder()
                                    //匹配style="width:50px;height:50px"
                                    var style: String? = null
                                    //匹配 width:50px;height:50px 中的数字，可能为带小数点或不带小数点的整数或者小数
                                    var width = 0
                                    // Width and height start at 0 and only grow, so each ends as
                                    // the largest value seen across the blank's alternatives. A
                                    // blank with no parsable style gets width="0" height="0".
                                    var height = 0
                                    // style is declared outside this loop, so an alternative with
                                    // no style attribute reuses the style found in an earlier
                                    // alternative of the same blank.
                                    completionAnswer!![order].forEach {
                                        Pattern.compile(stylePattern, Pattern.CASE_INSENSITIVE).matcher(it).apply {
                                            if (find()) {
                                                style = group()
                                            }
                                        }
                                        if (!style.isNullOrEmpty()) {
                                            Pattern.compile(widthHeightPattern).matcher(style!!).apply {
                                                if (find()) {
                                                    try {
                                                        // Everything except digits and dots is removed
                                                        // before toInt, so 60px gives 60. A value such as
                                                        // 50.5px leaves 50.5 and toInt throws. The catch
                                                        // then keeps width, and height too, at their earlier
                                                        // values. If only the height value fails, the new
                                                        // width is still kept.
                                                        width = width.coerceAtLeast(group(1).replace(Regex("[^0-9.]"), "").toInt())
                                                        height = height.coerceAtLeast(group(2).replace(Regex("[^0-9.]"), "").toInt())
                                                    } catch (e: Exception) {
                                                        e.printStackTrace()
                                                    }
                                                }
                                            }
                                        }
                                        // Markup other than lowercase img tags is stripped from
                                        // each alternative before joining. Example: the
                                        // alternative <span
                                        // style="width:60px;height:30px">5</span> yields width 60,
                                        // height 30 and text 5. The tag <input type="text"/> then
                                        // becomes <input answer="5"  width="60" height="30"/>.
                                        answer.append(it.replace(Regex(htmlTagPattern), "")).append("|")
                                    }
                                    // As in correctStem, an empty alternative list gives an
                                    // empty answer.
                                    val newAnswer = answer.removeSuffix("|").toString()
                                    // Zero-width joiner (U+200D) and zero-width space (U+200B) are
                                    // removed and &lt;/&gt; unescaped, so the answer attribute
                                    // carries plain text.
                                    val answer4Show = newAnswer.replace("\u200D", "").replace("\u200B", "")
                                            .replace("&lt;", "<").replace("&gt;", ">")
                                    // A matched tag that lacks the exact text type="text" comes
                                    // out unchanged, and the replaceFirst below then leaves field
                                    // as it was.
                                    val newGroup = group().replace("type=\"text\"", "answer=\"$answer4Show\"  width=\"$width\" height=\"$height\"")
                                    // This replaceFirst overload takes literal text, not a regex,
                                    // so tag characters need no escaping. Identical tags are still
                                    // handled in order, because a tag already rewritten no longer
                                    // contains the original text.
                                    field = field?.replaceFirst(group(), newGroup)
                                    order++
                                }
                            }
                        }
                    }
                }
                return field
            }

        //新的完形题的题干
        var clozeStem: String? = null
            get() {
                if (field.isNullOrEmpty()) {
                    // When questionType is the cloze code and no completion answer exists, one is
                    // built from subQuestionList. Each sub-question adds a list holding its
                    // correct option, or an empty list if it has no options. choiceAnswer is
                    // 1-based, null counts as 1, and it must lie within the option count; options
                    // [A, B, C] with choiceAnswer 2 add [B]. The result is stored in
                    // completionAnswer, where correctStem, correctStem2 and writeToParcel see it.
                    if (questionType == QUESTION_CLOZE && completionAnswer == null) {
                        val choiceOption = mutableListOf<MutableList<String>>()
                        subQuestionList?.let { questions ->
                            questions.forEach {
                                val item = mutableListOf<String>()
                                it.choiceOptions?.let { options -> item.add(options[(it.choiceAnswer ?: 1) - 1]) }
                                choiceOption.add(item)
                            }
                            completionAnswer = choiceOption
                        }
                    }
                    // From here the steps follow correctStem2, without the &nbsp; replacement. An
                    // empty subQuestionList gives an empty completionAnswer, and so the raw stem.
                    if (completionAnswer.isNullOrEmpty()) {
                        field = stem
                    } else {
                        field = stem
                        var order = 0
                        Pattern.compile(inputTagPattern, Pattern.CASE_INSENSITIVE).matcher(field!!).apply {
                            while (find()) {
                                if (order < completionAnswer!!.size) {
                                    //匹配style="width:50px;height:50px"
                                    var style: String? = null
                                    //匹配 width:50px;height:50px 中的数字，可能为带小数点或不带小数点的整数或者小数
                                    var width = 0
                                    var height = 0
                                    val answer = StringBuilder()
                                    // A sub-question without options contributes an empty list
                                    // here, which gives answer="" width="0" height="0" for its
                                    // blank.
                                    completionAnswer!![order].forEach {
                                        Pattern.compile(stylePattern, Pattern.CASE_INSENSITIVE).matcher(it).apply {
                                            if (find()) {
                                                style = group()
                                            }
                                        }
                                        if (!style.isNullOrEmpty()) {
                                            Pattern.compile(widthHeightPattern).matcher(style!!).apply {
                                                if (find()) {
                                                    try {
                                                        width = width.coerceAtLeast(group(1).replace(Regex("[^0-9.]"), "").toInt())
                                                        height = height.coerceAtLeast(group(2).replace(Regex("[^0-9.]"), "").toInt())
                                                    } catch (e: Exception) {
                                                        e.printStackTrace()
                                                    }
                                                }
                                            }
                                        }
                                        answer.append(it.replace(Regex(htmlTagPattern), "")).append("|")
                                    }
                                    // Zero-width characters are stripped here as well. Unlike
                                    // correctStem2, &lt; and &gt; stay escaped, and &nbsp; in the
                                    // stem is not replaced.
                                    val newAnswer = answer.removeSuffix("|").toString().replace("\u200D", "").replace("\u200B", "")
                                    val oldGroup = group()
                                    val newGroup = oldGroup.replace("type=\"text\"", "answer=\"$newAnswer\"  width=\"$width\" height=\"$height\"")
                                    field = field?.replaceFirst(oldGroup, newGroup)
                                    order++
                                }
                            }
                        }
                    }
                }
                return field
            }

        // Cached once non-null. For other types, or while linkLineOptions is null, it stays null
        // and is rebuilt on each read. Left items come first, with column 0, row i and position
        // set to the 0-based index of the right item they connect to. Right items follow, with
        // column 1 and position equal to their own row.
        var linkLineList: List<LinkItem>? = null
            get() {
                if (field != null) return field
                if (type == QUESTION_LINK_LINE) {
                    linkLineOptions?.let {
                        val item = mutableListOf<LinkItem>()
                        // Example: with linkLineAnswer ["1,2","2,1"], left row 0 gets position 1
                        // and left row 1 gets position 0.
                        for (i in it.left.indices) {
                            item.add(LinkLineData(it.left[i].type, i, 0, findPosition(i + 1), it.left[i].content))
                        }
                        // The right column is indexed with the left column's indices, so right
                        // needs at least left.size items, and any extra right items are left out.
                        for (i in it.left.indices) {
                            item.add(LinkLineData(it.right[i].type, i, 1, i, it.right[i].content))
                        }
                        field = item
                    }
                }
                return field
            }

        // Looks up a 1-based row in linkLineAnswer, whose entries are "left,right" pairs of
        // 1-based numbers, and returns the partner's 0-based index. With byColumn false the first
        // number is matched and the second returned; with true the roles swap. This private method
        // is only called with the default. Every entry is scanned and the last match wins; no
        // match, or a null list, gives 0.
        private fun findPosition(row: Int, byColumn: Boolean = false): Int {
            var result = 0
            linkLineAnswer?.forEach {
                val item = it.split(",")
                if (byColumn) {
                    if (item[1] == row.toString()) result = item[0].toInt() - 1
                } else {
                    if (item[0] == row.toString()) result = item[1].toInt() - 1
                }
            }
            return result
        }

        class LinkModel(
                val left: Int,
                val right: Int
        )

        // Reads fields in exactly the order writeToParcel writes them, so a change on one side
        // must be mirrored on the other. Nullable ints and nested parcelables are preceded by a 1
        // or 0 presence flag. Nested lists use that flag, then a count, then that many items.
        // Strings and string lists rely on Parcel's own null handling, while stem is asserted
        // non-null.
        constructor(parcel: Parcel) : this(
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) QLogBean.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.createStringArrayList(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) JudgementBody.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) JudgementAnswer.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) {
                    /**
                     * Rebuilds completionAnswer as a list of string lists, using the count that
                     * writeToParcel stored after the flag.
                     */
                    arrayListOf<ArrayList<String>>().apply {
                        var count = parcel.readInt()
                        // The loop runs until count reaches exactly 0, so a flag of 1 with count 0
                        // restores an empty list rather than null.
                        while (count != 0) {
                            this.add(parcel.createStringArrayList()!!)
                            count--
                        }
                    }
                } else null,
                if (parcel.readInt() != 0) LinkLineBody.CREATOR.createFromParcel(parcel) else null,
                parcel.createStringArrayList(),
                if (parcel.readInt() != 0) {
                    arrayListOf<ClickSetItem>().apply {
                        var count = parcel.readInt()
                        while (count != 0) {
                            this.add(ClickSetItem.CREATOR.createFromParcel(parcel))
                            count--
                        }
                    }
                } else null,
                if (parcel.readInt() != 0) {
                    arrayListOf<ArrayList<String>>().apply {
                        var count = parcel.readInt()
                        while (count != 0) {
                            this.add(parcel.createStringArrayList()!!)
                            count--
                        }
                    }
                } else null,
                if (parcel.readInt() != 0) {
                    arrayListOf<ClozeAnswerItem>().apply {
                        var count = parcel.readInt()
                        while (count != 0) {
                            this.add(ClozeAnswerItem.CREATOR.createFromParcel(parcel))
                            count--
                        }
                    }
                } else null,
                parcel.createStringArrayList(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) ArithmeticAnswer.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) ImageBody.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) ImageBody.CREATOR.createFromParcel(parcel) else null,
                if (parcel.readInt() != 0) {
                    // Sub-questions are read recursively through the same creator, so each nested
                    // Question consumes its whole block before the next field is read.
                    arrayListOf<Question>().apply {
                        var count = parcel.readInt()
                        while (count != 0) {
                            this.add(Question.CREATOR.createFromParcel(parcel))
                            count--
                        }
                    }
                } else null,
                parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() != 0) QuestionSensors.CREATOR.createFromParcel(parcel) else null,
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0) {
        }

        override fun describeContents(): Int {
            return 0
        }

        // Writes every constructor property, but none of the cached stems or linkLineList. In each
        // ?.let { } ?: writeInt(0) form the let block returns Unit, not null, so the 0 flag is
        // written only when the value itself is null.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(id)
            parcel.writeInt(qid)
            parcel.writeInt(type)
            parcel.writeString(stem)
            parcel.writeString(parsing)
            subType?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: parcel.writeInt(0)
            parcel.writeString(stemAudio)
            parcel.writeString(parsingAudio)
            qlog?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            } ?: parcel.writeInt(0)
            parcel.writeString(translate)
            timeLimit?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: parcel.writeInt(0)
            parcel.writeString(bgImg)
            parcel.writeString(questionImg)
            // collected is non-null, so it is written as 1 or 0 with no presence flag.
            parcel.writeInt(if (collected) 1 else 0)
            correct?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: parcel.writeInt(0)
            incorrect?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: parcel.writeInt(0)
            parcel.writeStringList(choiceOptions)
            choiceAnswer?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: parcel.writeInt(0)
            judgementBody?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            } ?: parcel.writeInt(0)
            judgementAnswer?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            } ?: parcel.writeInt(0)
            // Example: [["3","three"],["5"]] is written as 1, then 2, then the two string lists.
            completionAnswer?.let {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { item ->
                    parcel.writeStringList(item)
                }
            } ?: parcel.writeInt(0)
            linkLineOptions?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            } ?: parcel.writeInt(0)
            parcel.writeStringList(linkLineAnswer)
            sortAnswer?.let {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { clickSetItem ->
                    clickSetItem.writeToParcel(parcel, 0)
                }
            } ?: parcel.writeInt(0)
            clozeOptions?.let {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { opt ->
                    parcel.writeStringList(opt)
                }
            } ?: parcel.writeInt(0)

            clozeAnswer?.let {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { answerItem ->
                    answerItem.writeToParcel(parcel, 0)
                }
            } ?: parcel.writeInt(0)
            parcel.writeStringList(listeningChoices)
            listeningAnswer?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: parcel.writeInt(0)

            arithmeticAnswer?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            } ?: parcel.writeInt(0)
            stemImage?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            } ?: parcel.writeInt(0)
            bodyImage?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            } ?: parcel.writeInt(0)

            // Each sub-question writes its full block, including its own nested sub-questions,
            // which the constructor reads back recursively.
            subQuestionList?.let {
                parcel.writeInt(1)
                parcel.writeInt(it.size)
                it.forEach { sonQuestion ->
                    sonQuestion.writeToParcel(parcel, 0)
                }
            } ?: parcel.writeInt(0)

            // grade and subject are plain ints that default to -1, so they are written without
            // flags.
            parcel.writeInt(grade)
            parcel.writeInt(subject)
            sensors?.let {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            } ?: parcel.writeInt(0)
            parcel.writeString(bigAnswer)
            parcel.writeInt(recordType)
            parcel.writeInt(questionType)
            parcel.writeInt(if (isRight) 1 else 0)
            parcel.writeInt(if (hadAnswer) 1 else 0)
        }

        // Five ints are parceled in declaration order, and right defaults to 0. The companion
        // holds labelled int codes from 1 to 15, each used once, next to the creator, which reads
        // the ints back through the secondary constructor.
        data class QuestionSensors(var qid: Int,
                                   var grade: Int,
                                   var subject: Int,
                                   var location: Int,
                                   var right: Int = 0) : Parcelable {
            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                parcel.writeInt(qid)
                parcel.writeInt(grade)
                parcel.writeInt(subject)
                parcel.writeInt(location)
                parcel.writeInt(right)
            }

            companion object CREATOR : Parcelable.Creator<QuestionSensors> {
                // 课后练习-练习
                const val SUBJECT_EXERCISE = 1
                // 课后练习-测试
                const val SUBJECT_EXAM = 10
                // 课中练习-练习
                const val COURSE_EXERCISE = 2
                // 课中练习-高级练习
                const val COURSE_ADVANCED = 3
                // 课中练习-附加题
                const val COURSE_ADDITION = 4
                // 课中练习-考试
                const val COURSE_EXAM = 5
                // 错题闯关-语文
                const val WRONGNOTE_CHINESE = 6
                // 错题闯关-数学
                const val WRONGNOTE_MATH = 7
                // 错题闯关-英语
                const val WRONGNOTE_ENGLISH = 8
                //基础强化任务
                const val COURSE_BASIC = 9
                // 直播课练习
                const val LIVE_EXERCISE = 13
                // 直播课考试
                const val LIVE_EXAM = 14
                // 直播课考前
                const val LIVE_BEFORE_EXAM = 11
                // 直播课考后
                const val LIVE_AFTER_EXAM = 12
                // 家庭作业
                const val HOME_WORK = 15

                override fun createFromParcel(parcel: Parcel): QuestionSensors {
                    return QuestionSensors(parcel)
                }

                override fun newArray(size: Int): Array<QuestionSensors?> {
                    return arrayOfNulls(size)
                }
            }

            constructor(parcel: Parcel) : this(
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt()) {
            }
        }
    }


    /**
     * Built by linkLineList. row is the index within its side and column is 0 for left and 1 for
     * right. position is the linked right index for a left item and the item's own index for a
     * right item. type and content are copied from the LinkLineItem.
     */
    data class LinkLineData(
            override var type: Int,
            override var row: Int,
            override var column: Int,
            override var position: Int,
            override var content: String) : LinkItem


    /**
     * Display type read from display_type and parceled as one int.
     */
    data class JudgementBody(@SerializedName("display_type") val displayType: Int) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(displayType)
        }

        companion object CREATOR : Parcelable.Creator<JudgementBody> {
            override fun createFromParcel(parcel: Parcel): JudgementBody {
                return JudgementBody(parcel.readInt())
            }

            override fun newArray(size: Int): Array<JudgementBody?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Judgement answer read from the JSON key content and parceled as 1 for true and 0 for false.
     */
    data class JudgementAnswer(@SerializedName("content") val answer: Boolean) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (answer) 1 else 0)
        }

        companion object CREATOR : Parcelable.Creator<JudgementAnswer> {
            override fun createFromParcel(parcel: Parcel): JudgementAnswer {
                return JudgementAnswer(parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<JudgementAnswer?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Each column is written as its size followed by its items, left first, and the creator reads
     * them back in that order. Example: two left and two right items give 2, item, item, 2, item,
     * item.
     */
    data class LinkLineBody(val left: List<LinkLineItem>, val right: List<LinkLineItem>) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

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

        companion object CREATOR : Parcelable.Creator<LinkLineBody> {
            override fun createFromParcel(parcel: Parcel): LinkLineBody {
                return LinkLineBody(mutableListOf<LinkLineItem>().apply {
                    var count = parcel.readInt()
                    while (count != 0) {
                        this.add(LinkLineItem.createFromParcel(parcel))
                        count--
                    }
                }, mutableListOf<LinkLineItem>().apply {
                    var count = parcel.readInt()
                    while (count != 0) {
                        this.add(LinkLineItem.createFromParcel(parcel))
                        count--
                    }
                })
            }

            override fun newArray(size: Int): Array<LinkLineBody?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Sorting answer entry, parceled as index then content. Reading asserts that content is
     * non-null.
     */
    data class ClickSetItem(val index: Int, val content: String) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(index)
            parcel.writeString(content)
        }

        companion object CREATOR : Parcelable.Creator<ClickSetItem> {
            override fun createFromParcel(parcel: Parcel): ClickSetItem {
                return ClickSetItem(parcel.readInt(), parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<ClickSetItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * One entry of a link-line column, with the same int-then-string layout as ClickSetItem.
     */
    data class LinkLineItem(
            val type: Int,
            val content: String
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(type)
            parcel.writeString(content)
        }

        companion object CREATOR : Parcelable.Creator<LinkLineItem> {
            override fun createFromParcel(parcel: Parcel): LinkLineItem {
                return LinkLineItem(parcel.readInt(), parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<LinkLineItem?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Cloze answer entry: an int answer followed by its parsing text, read back in that order.
     */
    data class ClozeAnswerItem(val answer: Int, val parsing: String) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(answer)
            parcel.writeString(parsing)
        }

        companion object CREATOR : Parcelable.Creator<ClozeAnswerItem> {
            override fun createFromParcel(parcel: Parcel): ClozeAnswerItem {
                return ClozeAnswerItem(parcel.readInt(), parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<ClozeAnswerItem?> {
                return arrayOfNulls(size)
            }
        }
    }


    /**
     * Star thresholds and time length from oral_rules, parceled as four ints in the order oneStar,
     * twoStar, threeStar, time.
     */
    data class ArithmeticRule(
            @SerializedName("one_star") val oneStar: Int,
            @SerializedName("two_star") val twoStar: Int,
            @SerializedName("three_star") val threeStar: Int,
            @SerializedName("time_length") val time: Int
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(oneStar)
            parcel.writeInt(twoStar)
            parcel.writeInt(threeStar)
            parcel.writeInt(time)
        }

        companion object CREATOR : Parcelable.Creator<ArithmeticRule> {
            override fun createFromParcel(parcel: Parcel): ArithmeticRule {
                return ArithmeticRule(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<ArithmeticRule?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Oral arithmetic answer text, parceled as a single string that is asserted non-null on
     * reading.
     */
    data class ArithmeticAnswer(
            val content: String
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(content)
        }

        companion object CREATOR : Parcelable.Creator<ArithmeticAnswer> {
            override fun createFromParcel(parcel: Parcel): ArithmeticAnswer {
                return ArithmeticAnswer(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<ArithmeticAnswer?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Image url with its width and height, parceled and read back as url, width, height.
     */
    data class ImageBody(
            val url: String,
            val width: Int,
            val height: Int
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(url)
            parcel.writeInt(width)
            parcel.writeInt(height)
        }

        companion object CREATOR : Parcelable.Creator<ImageBody> {
            override fun createFromParcel(parcel: Parcel): ImageBody {
                return ImageBody(parcel.readString()!!, parcel.readInt(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<ImageBody?> {
                return arrayOfNulls(size)
            }
        }
    }
}
