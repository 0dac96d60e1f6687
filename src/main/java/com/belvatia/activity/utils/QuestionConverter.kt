/*
 * Converts legacy course and tool records into the question and word beans used by the newer
 * screens. The three QuestionData entry points build the shared fields, then pass the question to
 * fillTypeSpecificFields, which turns the legacy questionType into the new type code and answer
 * layout. They differ in where the id and stem audio come from, and in whether a JSON question log
 * or a translation is attached. The remaining methods copy dictation, speaking and recite records
 * field by field, with no type mapping.
 */
package com.belvatia.activity.utils

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.data.model.course.FieldsBean
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.course.QuestionData
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.data.model.tools.DictationWord
import com.belvatia.activity.data.model.tools.ReciteWord
import com.belvatia.activity.data.model.tools.SpeakingQuestionData
import com.belvatia.activity.isNullOrEmpty

object QuestionConverter {

    /**
     * Returns null when the record has no fields. The second id comes from the nested question's
     * qid, falling back to 0, while the other QuestionData converters use fields.id.
     */
    fun toQuestion(old: QuestionData): NewQuestionListBean.Question? {
        val fields = old.fields ?: return null
        return NewQuestionListBean.Question(
            old.uniqueId ?: 0L,
            fields.question?.qid ?: 0,
            0,
            stem = fields.stem,
            parsing = fields.analysis,
            collected = fields.collected,
            correct = fields.question?.correct,
            incorrect = fields.question?.incorrect,
            stemAudio = fields.question?.audioQuestion,
            parsingAudio = fields.question?.audioAnalysis
        ).also { question ->
            fillTypeSpecificFields(old, fields, question)
        }
    }

    /**
     * Maps the legacy question type to the new model's type and answer fields.
     */
    private fun fillTypeSpecificFields(
        data: QuestionData,
        fields: FieldsBean,
        question: NewQuestionListBean.Question
    ) {
        // This reads questionType from data.fields, which is the same object the callers pass as
        // fields. A type with no branch here (such as 4) or a null type leaves the question
        // exactly as it was constructed.
        when (data.fields?.questionType) {
            0 -> {
                // Blank options are skipped, so a question offering only A and B gets a two-item
                // list.
                val options = mutableListOf<String>()
                if (!TextUtils.isEmpty(fields.optionA)) options.add(fields.optionA)
                if (!TextUtils.isEmpty(fields.optionB)) options.add(fields.optionB)
                if (!TextUtils.isEmpty(fields.optionC)) options.add(fields.optionC)
                if (!TextUtils.isEmpty(fields.optionD)) options.add(fields.optionD)

                val originAnswer = fields.answer
                val replaceTag = originAnswer.replace("<p>".toRegex(), "")
                // Strips the paragraph tags and maps the first letter to a 1-based index. For
                // example, "<p>C</p>" becomes "C", and 'C' - 'A' + 1 = 3. If nothing is left after
                // stripping, [0] throws.
                val realAnswer = replaceTag.replace("</p>".toRegex(), "")[0] - 'A' + 1

                question.choiceOptions = options
                question.choiceAnswer = realAnswer
                question.type = 1
            }
            1 -> {
                val judgementBody = NewQuestionListBean.JudgementBody(1)
                // The answer counts as true whenever the answer text contains 对 anywhere.
                val answer = fields.answer.contains("对")
                question.judgementAnswer = NewQuestionListBean.JudgementAnswer(answer)
                question.judgementBody = judgementBody
                question.type = 5
            }
            2 -> {
                question.bigAnswer = fields.answer
                question.type = 13
            }
            3 -> {
                val answers = mutableListOf<List<String>>()
                // Each blank gets a one-element list holding its single accepted answer, and the
                // order of the legacy list is kept.
                fields.completionAnswerList?.forEach {
                    answers.add(listOf(it))
                }
                question.completionAnswer = answers
                question.type = 2
            }
            6 -> {
                val answers = mutableListOf<NewQuestionListBean.ClickSetItem>()
                if (!fields.answerList.isNullOrEmpty()) {
                    // Sort positions are 1-based, so answerList ["x", "y"] becomes (1, "x"), (2,
                    // "y").
                    for (index in 0 until fields.answerList!!.size) {
                        answers.add(NewQuestionListBean.ClickSetItem(index + 1, fields.answerList!![index]))
                    }
                }
                question.sortAnswer = answers
                question.type = 4
            }
            5 -> {
                val options1 = mutableListOf<NewQuestionListBean.LinkLineItem>()
                val options2 = mutableListOf<NewQuestionListBean.LinkLineItem>()
                val answers = mutableListOf<String>()

                fields.data?.let { items ->
                    for (index in items.indices) {
                        val item = items[index]
                        // Items in column 0 form the left side and every other column forms the
                        // right side.
                        if (item.col == 0) {
                            options1.add(NewQuestionListBean.LinkLineItem(item.type, item.content))
                        } else {
                            options2.add(NewQuestionListBean.LinkLineItem(item.type, item.content))
                            // Each answer pairs the item's 1-based q_num with the item's 1-based
                            // position in the right list. For example, the first right-side item
                            // with q_num 2 gives "3,1".
                            answers.add("${item.q_num + 1},${options2.size}")
                        }
                    }
                }

                val linkLineBody = NewQuestionListBean.LinkLineBody(options1, options2)
                question.linkLineOptions = linkLineBody
                question.linkLineAnswer = answers
                question.type = 3
            }
        }
    }

    /**
     * Subclassing TypeToken records the generic type QLogBean so Gson can read it back through
     * .type.
     */
    private class QLogTypeToken : TypeToken<QLogBean>()

    fun toQuestionWithLog(old: QuestionData, gson: Gson): NewQuestionListBean.Question? {
        val fields = old.fields ?: return null
        return NewQuestionListBean.Question(
            old.uniqueId ?: 0L,
            fields.id,
            0,
            stem = fields.stem,
            parsing = fields.analysis,
            collected = fields.collected,
            correct = fields.question?.correct,
            incorrect = fields.question?.incorrect,
            stemAudio = fields.question?.audioQuestion,
            parsingAudio = fields.question?.audioAnalysis
        ).also { question ->
            if (old.qlog?.isNotEmpty() == true) {
                // The log is parsed only when qlog is non-empty. A malformed JSON string makes
                // Gson throw here, before the type-specific fields are filled.
                question.qlog = gson.fromJson(old.qlog, QLogTypeToken().type)
            }
            fillTypeSpecificFields(old, fields, question)
        }
    }

    /**
     * Unlike toQuestion, this takes the id from fields.id and leaves parsingAudio unset.
     */
    fun toQuestionWithAudio(old: QuestionData): NewQuestionListBean.Question? {
        val fields = old.fields ?: return null
        return NewQuestionListBean.Question(
            old.uniqueId ?: 0L,
            fields.id,
            0,
            stem = fields.stem,
            parsing = fields.analysis,
            collected = fields.collected,
            correct = fields.question?.correct,
            incorrect = fields.question?.incorrect
        ).also { question ->
            question.stemAudio = fields.mp3Path
            // stemAudio is taken from mp3Path rather than from the nested question's audio.
            question.translate = fields.translate
            fillTypeSpecificFields(old, fields, question)
        }
    }

    fun dictationWordToWord(word: DictationWord): DictationListBean.Word {
        val dictationListWord = DictationListBean.Word(
            word.uniqueId.toInt(),
            word.id.toInt(),
            word.word,
            word.pinyin,
            word.strokeNum,
            word.dictationSvgData,
            word.url,
            word.isCollected
        )
        // score is not a constructor argument here, so it is copied after construction.
        dictationListWord.score = word.score
        return dictationListWord
    }

    /**
     * No type-specific mapping happens here, and the question always starts as not collected.
     */
    fun speakingToQuestion(question: SpeakingQuestionData): NewQuestionListBean.Question {
        val newQuestion = NewQuestionListBean.Question(
            question.uniqueId,
            question.id,
            0,
            stem = question.stem,
            stemAudio = question.mp3Path,
            collected = false
        )
        // translate is set after construction because it is not passed to the constructor.
        newQuestion.translate = question.translate
        return newQuestion
    }

    /**
     * The ids are narrowed with toInt, and the positional nulls leave those constructor slots
     * empty.
     */
    fun reciteWordToWord(word: ReciteWord): CourseWordBean.Word {
        return CourseWordBean.Word(
            word.uniqueId.toInt(),
            word.wordId.toInt(),
            word.word,
            word.img,
            null,
            word.pronunciation.ps,
            null,
            word.pronunciation.pron,
            null,
            word.translate,
            collected = word.isCollected,
            type = word.type,
            score = word.score,
            star = word.star
        )
    }
}
