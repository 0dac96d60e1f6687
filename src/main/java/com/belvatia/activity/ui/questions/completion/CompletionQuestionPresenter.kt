/*
 * Drives a fill-in-the-blank question: `proceed` picks a restore path from `currentMode`, rebuilds
 * `CompletionBean` lists from the log's `userAnswer` JSON with Gson and pushes them to the view.
 * `reset` then steps through a check-then-advance cycle tracked by `submitState`, which the
 * restore paths and `reset` share. `showResults` either displays the checked answers or stores
 * them into the log, then reports them to the parent view. `showResultsAndFeedback` forwards
 * results to the listener read in `start`, so `start` must run first or that call does nothing.
 */
package com.belvatia.activity.ui.questions.completion

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.belvatia.activity.data.model.course.SubQuestionToHomeQuestionData
import com.belvatia.activity.showToast
import com.belvatia.activity.ui.questions.base.QuestionPresenterImpl
import com.belvatia.activity.ui.questions.cloze.IClozeSubChoiceListener
import com.belvatia.activity.widget.completion.CompletionView.CompletionBean

class CompletionQuestionPresenter(private val context: Context?, view: CompletionQuestionView) :
    QuestionPresenterImpl<CompletionBean, CompletionQuestionView>(view), CompletionPresenter {

    companion object {
        /**
         * The two `submitState` values: in `SUBMIT` the next `reset` checks answers, in `NEXT` it
         * refreshes the parent.
         */
        private const val SUBMIT = 0
        private const val NEXT = 1
    }

    private val view: CompletionQuestionView = view

    private var submitState = SUBMIT

    private var subQuestionListener: IClozeSubChoiceListener? = null

    /**
     * Inverts the mode: a `currentMode` of 1 gives 0, and every other value, such as 0 or 2, gives
     * 1.
     */
    override fun getMode(): Int {
        return if (currentMode == 1) 0
        else 1
    }

    /**
     * Used for mode 2. It sets `NEXT` first, so even the early return below leaves `reset` in
     * advance mode. With no saved answer it builds one unanswered bean per entry of
     * `completionAnswer`. For example, two expected answers give two beans, each with an empty
     * `userAnswer`, `isAnswerRight` false and the expected text as `rightAnswer`.
     */
    private fun restoreAnsweredState() {
        submitState = NEXT
        view.showMessage(if (isLast()) "完成" else "下一题")
        view.navigateSummary()
        if (getLog()?.userAnswer.isNullOrEmpty()) {
            // A null log also makes `userAnswer` read as null-or-empty, so this separates a
            // missing log from an empty answer.
            if (getLog() == null) return
            val question = getQuestion()
            if (question != null) {
                val beanList = mutableListOf<CompletionBean>()
                question.completionAnswer?.forEach {
                    val bean = CompletionBean()
                    bean.isAnswerRight = false
                    bean.userAnswer = ""
                    bean.rightAnswer = it
                    beanList.add(bean)
                }
                view.setupQuestionWithLog(
                    question,
                    getLog() ?: throw NullPointerException(),
                    beanList,
                    isLast()
                )
                view.setupQuestionWithOptions(
                    question, beanList,
                    getLog()?.status ?: throw NullPointerException()
                )
            }
        } else {
            try {
                // A null Gson result falls back to an empty list. Malformed JSON throws and lands
                // in the catch, which toasts only when `context` is non-null.
                val beanList: List<CompletionBean> =
                    Gson().fromJson(
                        (getLog() ?: return).userAnswer,
                        object : TypeToken<List<CompletionBean>>() {}.type
                    )
                        ?: mutableListOf()
                val question = getQuestion()
                if (question != null) {
                    view.setupQuestionWithLog(
                        question,
                        getLog() ?: throw NullPointerException(),
                        beanList,
                        isLast()
                    )
                    view.setupQuestionWithOptions(
                        question,
                        beanList,
                        getLog()?.status ?: throw NullPointerException()
                    )
                }
            } catch (e: Exception) {
                if (context != null) showToast(context, "啊哦～解析错误～")
            }
        }
    }

    /**
     * Used for mode 0 when a log exists. Unlike the other restore paths, the button label and
     * `navigateSummary` come after parsing, so a parse error skips them.
     */
    private fun restoreUserAnswers() {
        submitState = NEXT
        try {
            val beanList: List<CompletionBean> =
                Gson().fromJson(
                    (getLog() ?: return).userAnswer,
                    object : TypeToken<List<CompletionBean>>() {}.type
                )

                    ?: mutableListOf()
            val question = getQuestion()
            if (question != null) {
                view.setupQuestionWithLog(
                    question,
                    getLog() ?: throw NullPointerException(),
                    beanList,
                    isLast()
                )
                view.setupQuestionWithOptions(
                    question,
                    beanList,
                    getLog()?.status ?: throw NullPointerException()
                )
                view.showMessage(if (isLast()) "完成" else "下一题")
                view.navigateSummary()
            } else {
                view.showMessage(if (isLast()) "完成" else "下一题")
                view.navigateSummary()
            }
        } catch (e: Exception) {
            if (context != null) showToast(context, "啊哦～解析错误～")
        }
    }

    /**
     * Used for mode 1. When no answer was saved, only the label and summary are updated.
     */
    private fun restoreScoredAnswers() {
        submitState = NEXT
        view.showMessage(if (isLast()) "完成" else "下一题")
        view.navigateSummary()
        if (getLog()?.userAnswer.isNullOrEmpty()) return
        try {
            val beanList: List<CompletionBean> =
                Gson().fromJson(
                    (getLog() ?: return).userAnswer,
                    object : TypeToken<List<CompletionBean>>() {}.type
                )
                    ?: mutableListOf()
            val question = getQuestion()
            if (question != null) {
                view.setupQuestionWithLog(question, getLog() ?: throw NullPointerException(), beanList, isLast())
                // A score of -1 leaves the log view set up but skips showing the options.
                if (getLog()?.score == -1) return
                view.setupQuestionWithOptions(
                    question, beanList, getLog()?.status ?: throw NullPointerException()
                )
            }
        } catch (e: Exception) {
            if (context != null) showToast(context, "啊哦～解析错误～")
        }
    }

    /**
     * Every entry starts in `SUBMIT` with the submit label, and the restore helpers switch it to
     * `NEXT`. Mode 0 without a log, and any mode outside 0–2, stay in `SUBMIT`.
     */
    override fun proceed() {
        super.proceed()
        submitState = SUBMIT
        view.showMessage("提交")
        when (currentMode) {
            0 -> {
                if (hasLog())
                    restoreUserAnswers()
                else
                    view.navigateNext()
            }
            1 -> {
                restoreScoredAnswers()
            }
            2 -> {
                restoreAnsweredState()
            }
        }
    }

    /**
     * Two presses per question: the first checks answers and moves to `NEXT`, the second refreshes
     * the parent.
     */
    override fun reset() {
        when (submitState) {
            SUBMIT -> {
                view.onAnswerChecked(true)
                submitState = NEXT
            }
            NEXT -> {
                if (isInteractiveMode()) view.onAnswerChecked(false)
                view.refreshParent()
            }
        }
    }

    override fun start() {
        super.start()
        // The listener is only read when the view is a `CompletionFragment` whose arguments carry
        // it; otherwise it stays null.
        val fragment = (view as? CompletionFragment)
        if (fragment != null) {
            subQuestionListener =
                fragment.arguments?.getParcelable("subQuestionListener")
        }
    }

    override fun releaseResources() {
        if (currentMode == 1) view.onAnswerChecked(false)
    }

    override fun showResults(answers: List<CompletionBean>, right: Boolean) {
        // This is true as soon as any bean has a non-empty `userAnswer`.
        var hadFillIn = false
        answers.forEach {
            if (!it.userAnswer.isNullOrEmpty()) hadFillIn = true
        }
        pause()
        // With HTML escaping disabled, characters such as `<` or `=` stay literal in the stored
        // JSON.
        val answerJson = GsonBuilder().disableHtmlEscaping().create().toJson(answers)
        if (!isInteractiveMode()) {
            view.showMessage(if (isLast()) "完成" else "下一题")
            val question = getQuestion()
            if (question != null)
                view.setupQuestionWithOptions(
                    question,
                    answers,
                    if (right) 1 else 0
                )
            if (!right) view.scrollToAnalysis()
        } else {
            // 收集答案（自动记录答案）
            getLog()?.let {
                it.userAnswer = answerJson
                // Status 1 means right, 2 means wrong with nothing filled in, and 0 means wrong
                // with something filled in. For example, two blanks both left empty give 2.
                it.status = if (right) 1
                else {
                    if (!hadFillIn) 2
                    else 0
                }
            }
        }
        //调用接口
        getQuestion()?.qid?.toInt()?.run {
            // In mode 1 with an unscored log (score -1), nothing is reported unless at least one
            // blank was filled.
            if (currentMode == 1 && getLog()?.score == -1) {
                if (!hadFillIn) return@run
            }
            view.parent?.onSingleResult(this, right, answerJson)
        }
    }

    override fun showResultsAndFeedback(
        answers: List<CompletionBean>,
        right: Boolean,
        allHadFillIn: Boolean
    ) {
        // Without a listener from `start` this returns silently. Results are always tagged as
        // question type 2.
        val listener = subQuestionListener ?: return
        val convertData = SubQuestionToHomeQuestionData()
        convertData.isAnswerRight = right
        convertData.answers = answers
        convertData.isAllHadFillIn = allHadFillIn
        convertData.questionType = 2
        listener.onChoiceSelected(convertData)
    }
}
