/*
 * Builds one ExerciseChoice row per option of a question (type 5 has two fixed rows, types 1 and
 * 11 use lettered options) and listens to every row. It holds the current selection in
 * lastSelectedOption and locks further taps once submitted is true, reporting each accepted tap to
 * an AnswerListener. setQuestion with a QLogBean rebuilds the rows and then replays the stored
 * answer; which replay runs depends on mode and toExam, so setToExam must be called before that
 * setQuestion. Rows are found by position: a letter's offset from 'A' for lettered options, and
 * first or second child for type 5.
 */
package com.belvatia.activity.widget.exercisechoice

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.LinearLayout

import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.utils.DimensionUtils

class ExerciseChoicePanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ExerciseChoiceListener {

    private var question: NewQuestionListBean.Question? = null

    private var answerListener: AnswerListener? = null

    private var qLog: QLogBean? = null

    /**
     * Once true, onOptionSelected ignores taps; only buildOptions sets it back to false.
     */
    var submitted = false

    var answerRight = false

    private var toExam = false

    /**
     * The label of the chosen row, such as "A"; an empty string means nothing is chosen.
     */
    var lastSelectedOption = ""

    var mode = 0

    init {
        orientation = VERTICAL

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExerciseChoicePanel)
        // Index 0 is the first attribute of the ExerciseChoicePanel styleable; when it is absent,
        // mode is 0, the live broadcast mode.
        mode = typedArray.getInt(0, 0)
        typedArray.recycle()
    }

    /**
     * Unless status is 2, this clicks the logged answer's row, which goes through onOptionSelected
     * and so also notifies answerListener. It then always grades the selection and locks the
     * panel.
     */
    private fun restoreFromLog() {
        val qLog = qLog ?: return
        if (qLog.status != 2) {
            val wrongChoice = findChoice(qLog.userAnswer)
            wrongChoice?.performClick()
        }
        showCorrectAnswer()
        submitted = true
    }

    /**
     * In exam mode, or when the log's score is -1, the logged answer is only highlighted and the
     * panel stays open; otherwise the answer is replayed and graded as in restoreFromLog.
     */
    private fun restoreSelection() {
        val qLog = qLog ?: return
        if (toExam) {
            lastSelectedOption = qLog.userAnswer
            findChoice(lastSelectedOption)?.showSelected()
            return
        }
        if (qLog.score == -1) {
            lastSelectedOption = qLog.userAnswer
            findChoice(lastSelectedOption)?.showSelected()
        } else {
            if (qLog.status != 2) {
                lastSelectedOption = qLog.userAnswer
                val wrongChoice = findChoice(lastSelectedOption)
                wrongChoice?.performClick()
            }
            showCorrectAnswer()
        }
    }

    // type 5: judgement, 1: choice, 11: listening choice
    private fun buildOptions() {
        // Every rebuild starts with no selection and an open panel, even if the question is null.
        submitted = false
        lastSelectedOption = ""
        removeAllViews()

        val question = question ?: return
        if (question.type == 5) {
            // The two judgement rows use type 1, so each shows only its content text; findChoice
            // relies on their order.
            addChoice(1, "对", "正确", 0)
            addChoice(1, "错", "错误", 1)
        } else if (question.type == 1) {
            question.choiceOptions?.let {
                for (i in 0 until it.size) {
                    if (it[i].isNotEmpty()) {
                        // The letter comes from the array index, so index 2 gives "C"; empty
                        // entries are skipped.
                        addChoice(
                            0,
                            (i + 'A'.toInt()).toChar().toString(),
                            it[i],
                            i
                        )
                    }
                }
            }
        } else if (question.type == 11) {
            question.listeningChoices?.let {
                for (i in 0 until it.size) {
                    if (it[i].isNotEmpty()) {
                        addChoice(
                            0,
                            (i + 'A'.toInt()).toChar().toString(),
                            it[i],
                            i
                        )
                    }
                }
            }
        }
    }

    /**
     * Dropping answerListener stops further callbacks; the selection and submitted state are left
     * as they are.
     */
    fun clearSelections() {
        answerListener = null

        (0 until childCount)
            .mapNotNull { getChildAt(it) as? ExerciseChoice }
            .forEach { it.resetContent() }
    }

    /**
     * A correct selection is only marked right. Otherwise the selection, if any, is marked wrong
     * and the correct row is highlighted. In every case the panel is locked afterwards.
     */
    fun showCorrectAnswer() {
        if (isCorrectAnswer(lastSelectedOption)) {
            findChoice(lastSelectedOption)?.showResult(true)
        } else {
            findChoice(lastSelectedOption)?.showResult(false)

            val question = question
            if (question != null) {
                when(question.type){
                    5 -> {
                        if (question.judgementAnswer?.answer == true) {
                            findChoice("对")?.showRightAnswer()
                        } else {
                            findChoice("错")?.showRightAnswer()
                        }
                    }
                    // choiceAnswer is 1-based, so a value of 3 gives 3 + 'A' - 1 = 'C'.
                    1 -> {
                        ((question.choiceAnswer ?: 0) + 'A'.toInt() - 1).toChar()
                            .let {
                                findChoice(it.toString())?.showRightAnswer()
                            }

                    }
                    11 -> {
                        ((question.listeningAnswer ?: 0) + 'A'.toInt() - 1).toChar()
                            .let {
                                findChoice(it.toString())?.showRightAnswer()
                            }

                    }
                }
            }
        }
        submitted = true
    }

    /**
     * An empty option or a missing question counts as wrong.
     */
    private fun isCorrectAnswer(option: String): Boolean {
        if (option.isEmpty()) return false

        val question = question ?: return false
        return when (question.type) {
            // Option letters are 0-based and the stored answer is 1-based, so "B" (1) matches
            // choiceAnswer 2.
            1 ->
                ((question.choiceAnswer ?: 0) - 1) == (option[0] - 'A')
            // Correct when the judgement answer is true and the first label was picked, or false
            // and any other option was picked. A null judgement answer only matches the second
            // case.
            5 ->
                question.judgementAnswer?.answer == TextUtils.equals("对", option)
            11 ->
                ((question.listeningAnswer ?: 0) - 1) == (option[0] - 'A')
            else -> false
        }
    }

    private fun findChoice(option: String): ExerciseChoice? {
        if (option.isEmpty()) return null

        val question = question ?: return null
        return when (question.type) {
            1, 11 -> {
                // Paragraph tags are stripped so that logged answers such as "<p>C</p>" map to
                // child 2.
                val formatOption = option.replace(Regex("<p>"),"").replace(Regex("</p>"),"")
                val position = formatOption[0] - 'A'
                if (childCount > position) {
                    getChildAt(position) as? ExerciseChoice
                } else {
                    null
                }
            }
            5 ->
                when {
                    // Anything containing the first row's label or text maps to child 0; every
                    // other string maps to child 1.
                    option.contains("对") || option.contains("正确") ->
                        if (childCount >= 1) getChildAt(0) as? ExerciseChoice else null
                    else ->
                        if (childCount >= 2) getChildAt(1) as? ExerciseChoice else null
                }
            else -> null
        }
    }

    /**
     * Replaces the question and listener and rebuilds the rows, which also clears any selection.
     */
    fun setQuestion(question: NewQuestionListBean.Question, listener: AnswerListener?) {
        this.question = question
        this.answerListener = listener
        buildOptions()
    }

    fun setQuestion(question: NewQuestionListBean.Question, listener: AnswerListener?, qLog: QLogBean?) {
        setQuestion(question, listener)
        this.qLog = qLog

        // Modes 0 and 2 replay the log with grading, unless exam mode is on; exam mode and all
        // other modes use restoreSelection. With a null log both paths return at once.
        if (toExam) {
            restoreSelection()
        } else {
            when (mode) {
                PANEL_MODE_LIVE_BROADCAST, PANEL_MODE_REVIEW -> {
                    restoreFromLog()
                }
                else -> {
                    restoreSelection()
                }
            }
        }
    }

    fun setToExam(toExam: Boolean) {
        this.toExam = toExam
    }

    /**
     * Choosing the same option again leaves the backgrounds unchanged but still notifies the
     * listener. In review mode the answer is graded at once, and because showCorrectAnswer sets
     * submitted, the panel then locks.
     */
    override fun onOptionSelected(option: String, content: String?) {
        if (submitted) return

        val addAnswer = lastSelectedOption != option
        if (addAnswer) {
            findChoice(option)?.showSelected()
            if (lastSelectedOption.isNotEmpty()) {
                findChoice(lastSelectedOption)?.resetBackground()
            }
            lastSelectedOption = option
        }

        if (mode == PANEL_MODE_REVIEW) {
            showCorrectAnswer()
        }
        answerRight = isCorrectAnswer(option)
        answerListener?.onAnswered(option, answerRight,content)
    }

    /**
     * layoutParams is read after addView, which gives the row the panel's default LinearLayout
     * params. Every row except index 0 gets a 10dp top margin.
     */
    private fun addChoice(type: Int,option: String, content: String, index: Int) {
        ExerciseChoice(context)
            .apply {
                bind(type,option, content)
                setListener(this@ExerciseChoicePanel)
            }
            .also { addView(it) }
            .also {
                if (index > 0) {
                    val lp = it.layoutParams as LayoutParams
                    lp.setMargins(0, DimensionUtils.dpToPx(10F), 0, 0)
                }
            }
    }

    /**
     * Receives the row's label, whether it matches the answer, and the row's content text.
     */
    interface AnswerListener {

        fun onAnswered(
            option: String, // option label
            isRight: Boolean,
            label: String?
        )
    }

    /**
     * Any mode other than these two, such as 1, restores with restoreSelection.
     */
    companion object {
        const val PANEL_MODE_LIVE_BROADCAST = 0
        const val PANEL_MODE_REVIEW = 2
    }
}
