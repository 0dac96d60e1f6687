/*
 * Holds one question record, filled from JSON by Gson through the SerializedName keys and passed
 * between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must use
 * the same field order: each nullable value is preceded by an int flag (1 present, 0 null), and
 * the link-line list by a flag and then a count. The body properties take answer and stem, which
 * contain HTML, and build answer lists and rewritten stems from them. Each getter stores its
 * result in its backing field and reuses it on later calls. resolvedQuestionType turns the
 * question's type, version and subType into a small number.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import android.text.Html
import android.text.TextUtils
import com.google.gson.annotations.SerializedName
import java.util.regex.Pattern

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 * Properties declared in the class body are not part of equals, copy or the parcel.
 */
data class FieldsBean(
    @SerializedName("unit_name")
    var unitName: String = "",
    @SerializedName("img_path")
    var imgPath: String = "",
    @SerializedName("new_qid")
    var sensorsQid: Int? = null,
    @SerializedName("grade_code")
    var gradeCode: Int = -1,
    var subject: Int = -1,
    var grade: String = "",
    var edition: String = "",
    var analysis: String = "",
    var id: Int = 0,
    var question: QuestionBean? = null,
    var check: Boolean = false,
    @SerializedName("class_name")
    var className: String = "",
    @SerializedName("flow_id")
    var flowId: String = "",
    var answer: String = "",
    var translate: String = "",
    var stem: String = "",
    @SerializedName("mp3_path")
    var mp3Path: String = "",
    @SerializedName("isrecommended")
    var isRecommended: Boolean = false,
    var count: Int = 0,
    @SerializedName("q_type")
    var qType: Int = 0,
    @SerializedName("option_a")
    var optionA: String = "",
    @SerializedName("option_b")
    var optionB: String = "",
    @SerializedName("option_c")
    var optionC: String = "",
    @SerializedName("option_d")
    var optionD: String = "",
    @SerializedName("subtype")
    var subType: Int = 0,
    var data: List<LinkLineData>? = null,
    var collected: Boolean = false,
    var questionType: Int? = null,
    var recordType: Int? = null
) : Parcelable {

    companion object {
        /**
         * Matches each <p>…</p> pair without being greedy, so a single run of text yields one
         * match per paragraph. A tag written as p or P is matched by either closing form.
         */
        const val pTagPattern = "<(p|P)>(.*?)</(p|P)>"
        /**
         * Matches any tag except one that starts with img after its optional slashes. For example,
         * "<p><b>x</b><img src='a'></p>" becomes "x<img src='a'>".
         */
        const val htmlTagPattern = "<[/]*?(?!img)[^>]+>"
        /**
         * Matches case-insensitively from <input to whichever end it reaches first: "/>",
         * "></input>" or ">". This covers self-closing, paired and bare input tags.
         */
        const val inputTagPattern = "(?i)<(input).*?(/>|></(input)>|>)"
        const val clickSetTagPattern = inputTagPattern

        @JvmField
        val CREATOR = object : Parcelable.Creator<FieldsBean> {
            // The reads follow writeToParcel exactly. Each flag-guarded value reads its flag first
            // and reads the value only when the flag is non-zero.
            override fun createFromParcel(parcel: Parcel): FieldsBean = FieldsBean(
                parcel.readString()!!,
                parcel.readString()!!,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                if (parcel.readInt() != 0) QuestionBean.CREATOR.createFromParcel(parcel) as QuestionBean else null,
                parcel.readInt() != 0,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                if (parcel.readInt() != 0) {
                    // The count comes first, then that many LinkLineData records read in sequence.
                    val size = parcel.readInt()
                    ArrayList<LinkLineData>(size).apply {
                        for (i in 0.until(size))
                            add(LinkLineData.CREATOR.createFromParcel(parcel))
                    }
                } else null,
                parcel.readInt() != 0,
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null
            )

            override fun newArray(size: Int): Array<FieldsBean?> = arrayOfNulls(size)
        }
    }

    //答案列表
    var answerList: List<String>? = null
        get() {
            // The list is built only while the field is null, so assigning null forces a rebuild.
            // For example, answer "<p><span>3</span></p><P>4 &amp; 5</P>" gives ["3", "4 & 5"].
            if (field == null) {
                field = ArrayList()
                val pMatch = Pattern.compile(pTagPattern).matcher(answer)
                val htmlTagMatch = Pattern.compile(htmlTagPattern)
                while (pMatch.find()) {
                    var pTagString = pMatch.group()
                    val htmlTagMatcher = htmlTagMatch.matcher(pTagString)
                    // Tags other than img are removed before Html.fromHtml, so mostly text and
                    // entities such as &amp; are left to decode.
                    pTagString = htmlTagMatcher.replaceAll("")
                    (field as? MutableList<String>)?.add(Html.fromHtml(pTagString).toString())
                }
            }
            return field
        }

    //将题干中的input标签替换成占位input标签
    var clickSetQuestionStem: String? = null
        get() {
            // The stem is rebuilt when the cached value is null or empty, so an empty stem is
            // recomputed on every call.
            if (field.isNullOrEmpty()) {
                val answers = answerList
                if (answers.isNullOrEmpty()) {
                    field = stem
                } else {
                    // answerList only decides whether this rewrite happens. Every input tag
                    // becomes a <REPLACE> marker and then a holder input, so "1+1=<input
                    // name='a'/>" becomes "1+1=<input value=\"holder\"/>".
                    field = stem.replace(inputTagPattern.toRegex(), "<REPLACE>")
                    // The matcher scans the string as it was right after the markers were
                    // inserted, even though field is reassigned. The loop therefore runs once per
                    // marker, and each pass replaces the first marker that remains.
                    val replaceMatch = Pattern.compile("<REPLACE>", Pattern.CASE_INSENSITIVE).matcher(field)
                    while (replaceMatch.find()) {
                        field = field?.replaceFirst("<REPLACE>".toRegex(), generateNewClickSet())
                    }
                }
            }
            return field
        }

    //生成一个带指定值的input标签
    private fun generateNewInput(regex: String): String {
        // The text goes into the value attribute as given.
        return "<input value=\"$regex\"/>"
    }
    //生成一个占位的input标签
    private fun generateNewClickSet(): String {
        return "<input value=\"holder\"/>"
    }

    //完形填空答案列表
    var completionAnswerList: List<String>? = null
        get() {
            // Unlike answerList, inner HTML is kept and only lowercase <p> and </p> are removed.
            // For example, "<p>on</p><p><b>in</b></p>" gives ["on", "<b>in</b>"].
            if (field == null) {
                field = ArrayList()
                val pMatch = Pattern.compile(pTagPattern).matcher(answer)
                while (pMatch.find()) {
                    val pTagString = pMatch.group()
                    val replace = pTagString.replace("<p>", "").replace("</p>", "")
                    (field as? MutableList<String>)?.add(replace)
                }
            }
            return field
        }

    //将正规的题干结构替换成答案用于显示
    var correctStem: String? = null
        get() {
            if (field.isNullOrEmpty()) {
                val answers = answerList
                if (answers.isNullOrEmpty()) {
                    field = stem
                } else {
                    // For example, the stem "I <input/> a <input/>." with answer
                    // "<p>am</p><p>boy</p>" becomes "I <input value=\"am\"/> a <input
                    // value=\"boy\"/>.". The replaceFirst call with two String arguments replaces
                    // literally, so characters such as $ in an answer are not treated as regex
                    // syntax.
                    field = stem.replace(inputTagPattern.toRegex(), "<REPLACE>")
                    val replaceMatch = Pattern.compile("<REPLACE>", Pattern.CASE_INSENSITIVE).matcher(field)
                    var index = 0
                    while (replaceMatch.find()) {
                        // The nth placeholder gets the nth entry of answerList; placeholders beyond
                        // the last entry get an empty value.
                        field = field?.replaceFirst("<REPLACE>", generateNewInput(answers.getOrElse(index) { "" }))
                        index += 1
                    }
                }
            }
            return field
        }

    //根据题目类型、版本和子类型计算题型编号
    val resolvedQuestionType: Int
        get() {
            // single_choice is checked first and gives 0 whatever the version. A version-2
            // question is decided by connection_problem or subType. Any other case, including a
            // null question, gives 2 unless subType is 4. For example, version 1 with subType 1
            // gives 1 only when bigQuestion is 1, and 2 otherwise.
            return when {
                TextUtils.equals("single_choice", question?.type) -> 0
                question != null && question?.version == 2 -> {
                    when {
                        TextUtils.equals("connection_problem", question?.type) -> 5
                        subType == 2 -> 2
                        subType == 1 -> 1
                        subType == 0 -> 3
                        subType == 5 -> 5
                        subType == 6 -> 6
                        else -> 0
                    }
                }
                !TextUtils.equals("single_choice", question?.type) && subType != 4 ->
                    if (question?.bigQuestion == 1 && subType == 1) 1 else 2
                else -> 0
            }
        }


    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must stay in step with createFromParcel, because the parcel holds no
     * field names.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(unitName)
        parcel.writeString(imgPath)
        if (sensorsQid != null) {
            parcel.writeInt(1)
            parcel.writeInt(sensorsQid!!)
        } else
            parcel.writeInt(0)
        parcel.writeInt(gradeCode)
        parcel.writeInt(subject)
        parcel.writeString(grade)
        parcel.writeString(edition)
        parcel.writeString(analysis)
        parcel.writeInt(id)
        if (question != null) {
            parcel.writeInt(1)
            // The nested QuestionBean is written inline and without a class name. createFromParcel
            // reads it back with QuestionBean.CREATOR at the same position.
            question!!.writeToParcel(parcel, 0)
        } else
            parcel.writeInt(0)
        parcel.writeInt(if (check) 1 else 0)
        parcel.writeString(className)
        parcel.writeString(flowId)
        parcel.writeString(answer)
        parcel.writeString(translate)
        parcel.writeString(stem)
        parcel.writeString(mp3Path)
        parcel.writeInt(if (isRecommended) 1 else 0)
        parcel.writeInt(count)
        parcel.writeInt(qType)
        parcel.writeString(optionA)
        parcel.writeString(optionB)
        parcel.writeString(optionC)
        parcel.writeString(optionD)
        parcel.writeInt(subType)
        // The list is written as a flag, then its size, then each element in order, matching the
        // read loop in CREATOR.
        if (data != null) {
            parcel.writeInt(1)
            parcel.writeInt(data!!.size)
            data!!.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else
            parcel.writeInt(0)
        parcel.writeInt(if (collected) 1 else 0)
        if (questionType != null) {
            parcel.writeInt(1)
            parcel.writeInt(questionType!!)
        } else
            parcel.writeInt(0)
        if (recordType != null) {
            parcel.writeInt(1)
            parcel.writeInt(recordType!!)
        } else
            parcel.writeInt(0)
    }
}
