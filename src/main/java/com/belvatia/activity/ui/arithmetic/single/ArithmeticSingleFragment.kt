/*
 * Runs one timed arithmetic practice round: the fragment is the view half of a presenter pair,
 * building ArithmeticSinglePresenter in onViewCreated, starting it, and initializing it on first
 * appearance. Key presses from whichever keyboard is attached go to onKeyClick and on to the
 * presenter. The presenter drives the screen back through the view methods: questions, keyboard
 * choice, stars, timer changes and the final result. Logs, progress and results are passed to the
 * ResultCallback, which only receives them once setResultCallback has been called. The resultShown
 * flag and the cached keyboards are shared across these calls, and onDestroyView clears both the
 * callback and the keyboards.
 */
package com.belvatia.activity.ui.arithmetic.single

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.SectionBean
import com.belvatia.activity.data.model.tools.SubjectArithmeticBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.ResultAwareView
import com.belvatia.activity.ui.base.ResultCallback
import com.belvatia.activity.utils.SyncTimeHelper
import com.belvatia.activity.widget.ArithmeticKeyboard
import com.belvatia.activity.widget.ArithmeticQuestion
import com.belvatia.activity.widget.TimerProgress
import com.belvatia.xxb.composition.R
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_arithmetic_single.*

class ArithmeticSingleFragment : BaseFragment(), ArithmeticSingleView, ResultAwareView,
    TimerProgress.OnProgressChangeListener, ArithmeticKeyboard.ArithmeticKeyListener {
    // setupDigitKeyboard lays these twelve keys out in three columns, which gives four rows; the
    // last row holds "·", "0" and the delete label.
    private val digitKeys = arrayOf("1", "2", "3", "4", "5", "6", "7", "8", "9", "·", "0", "删除")
    private val operatorKeys = arrayOf("+", "-", "×", "÷")
    private val compareKeys = arrayOf(">", "<", "=")
    // This set also has twelve keys in three columns, so it has the same four-row grid as the
    // digit keyboard.
    private val chineseKeys =
        arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "得", "十", "删除")
    // Each keyboard field stays null until its question type is first requested. After that it
    // holds the built keyboard for reuse until onDestroyView clears it.
    private var digitKeyboard: ArithmeticKeyboard? = null
    private var chineseKeyboard: ArithmeticKeyboard? = null
    private var operatorKeyboard: ArithmeticKeyboard? = null
    private var comparisonKeyboard: ArithmeticKeyboard? = null

    private var callback: ResultCallback? = null
    private var presenter: ArithmeticSinglePresenterContract? = null
    // showFinalResult sets this flag to true and setTimeLimit sets it back to false. onVisible
    // reads it so that the timer is not resumed over a finished round.
    private var resultShown = false

    companion object {
        /**
         * The time defaults to 60. Both values are stored under the argument keys "subjectData"
         * and "time", so any reader of the arguments must use the same keys.
         */
        fun newInstance(subjectData: SubjectArithmeticBean.Data, time: Int = 60): ArithmeticSingleFragment =
            ArithmeticSingleFragment().apply {
                val bundle = Bundle()
                bundle.putParcelable("subjectData", subjectData)
                bundle.putInt("time", time)
                arguments = bundle
            }
    }

    // Removes every keyboard child of the container, so any other child of the container stays.
    private fun removeKeyboards() {
        val parent = this.keyboardContainer
        // The loop walks from the last child to the first because removeViewAt shifts later
        // children down. With keyboards at indices 0 and 1, a forward loop would remove index 0,
        // move the second keyboard to index 0, then check index 1 and miss it.
        for (i in parent.childCount - 1 downTo 0) {
            if (parent.getChildAt(i) is ArithmeticKeyboard) {
                parent.removeViewAt(i)
            }
        }
    }

    // Swaps keyboards in place: only keyboard children are removed, so any other child of the
    // container stays.
    private fun attachKeyboard(keyboard: ArithmeticKeyboard) {
        val parent = this.keyboardContainer
        // If the requested keyboard is already showing, this call detaches it first. Without that,
        // addView would get a child that still has a parent, which Android rejects with an
        // exception.
        removeKeyboards()
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        parent.addView(keyboard, params)
    }

    // The four setup methods differ only in column count and key set. Digit and Chinese keyboards
    // use three columns, while operator and comparison keyboards use one, so four operators stack
    // in four rows and three comparisons in three.
    private fun setupDigitKeyboard() {
        if (this.digitKeyboard == null) {
            removeKeyboards()
            val builder = ArithmeticKeyboard.ArithmeticKeyboardBuilder(context)
                .column(3)
                .deleteSize(23)
                .mainKeySize(24)
                .margin(8, 10, 8, 18)
                .itemLayoutId(R.layout.layout_arithmetic_key_item)
                .keys(digitKeys)
                .listener(this)
                .parent(keyboardContainer)
            this.digitKeyboard = builder.build()
        } else {
            // A cached keyboard is re-attached only on later switches. On first use the current
            // keyboard is removed and the new one is built with keyboardContainer as parent.
            attachKeyboard(digitKeyboard!!)
        }
    }

    private fun setupOperatorKeyboard() {
        if (this.operatorKeyboard == null) {
            removeKeyboards()
            val builder = ArithmeticKeyboard.ArithmeticKeyboardBuilder(context)
                .column(1)
                .deleteSize(23)
                .mainKeySize(24)
                .margin(8, 10, 8, 18)
                .itemLayoutId(R.layout.layout_arithmetic_key_item)
                .keys(operatorKeys)
                .listener(this)
                .parent(keyboardContainer)
            this.operatorKeyboard = builder.build()
        } else {
            attachKeyboard(operatorKeyboard!!)
        }
    }

    private fun setupComparisonKeyboard() {
        if (this.comparisonKeyboard == null) {
            removeKeyboards()
            val builder = ArithmeticKeyboard.ArithmeticKeyboardBuilder(context)
                .column(1)
                .deleteSize(23)
                .mainKeySize(24)
                .margin(8, 10, 8, 18)
                .itemLayoutId(R.layout.layout_arithmetic_key_item)
                .keys(compareKeys)
                .listener(this)
                .parent(keyboardContainer)
            this.comparisonKeyboard = builder.build()
        } else {
            attachKeyboard(comparisonKeyboard!!)
        }
    }

    private fun setupChineseKeyboard() {
        if (this.chineseKeyboard == null) {
            removeKeyboards()
            val builder = ArithmeticKeyboard.ArithmeticKeyboardBuilder(context)
                .column(3)
                .deleteSize(23)
                .mainKeySize(24)
                .margin(8, 10, 8, 18)
                .itemLayoutId(R.layout.layout_arithmetic_key_item)
                .keys(chineseKeys)
                .listener(this)
                .parent(keyboardContainer)
            this.chineseKeyboard = builder.build()
        } else {
            attachKeyboard(chineseKeyboard!!)
        }
    }

    override fun provideLayout(): Int = R.layout.fragment_arithmetic_single

    override fun addLog(log: QLogBean) {
        callback?.onLogAdded(log)
    }

    override fun setInputText(char: String) {
        aq_question?.appendInput(char)
    }

    override fun onDeleteClick() = aq_question.deleteLastChar()

    override fun setAnswerEnabled(correct: Boolean) {
        // A correct answer shows the combo display on continuousPraise, and a wrong answer shows
        // the feedback display.
        if (correct) {
            continuousPraise.showCombo()
        } else {
            continuousPraise.showFeedback()
        }
    }

    override fun getTimerProgress(): TimerProgress = ap_time_progress

    override fun getQuestionView(): ArithmeticQuestion = aq_question

    // TimerProgress calls this when it finishes, and the fragment hands control to the presenter's
    // showResult.
    override fun onFinish() {
        presenter?.showResult()
    }

    override fun onFirstAppear() {
        presenter?.initialize()
    }

    override fun onInvisible() {
        // The timer is paused whenever the fragment is hidden. onVisible resumes it only while no
        // result has been shown.
        super.onInvisible()
        pause()
    }

    override fun onPause() {
        super.onPause()
        // onResume uses the same recording id 2 and page name, so each start is matched by a stop
        // for the same key.
        SyncTimeHelper.singleton.stopRecording(2)
        MobclickAgent.onPageEnd("CalculationPractice");
    }

    override fun onResume() {
        super.onResume()
        SyncTimeHelper.singleton.startRecording(2)
        MobclickAgent.onPageStart("CalculationPractice");
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = ArithmeticSinglePresenter(context, this)
        presenter?.start()
    }

    override fun onVisible() {
        super.onVisible()
        if (!resultShown) {
            resume()
        }
    }

    override fun onTick(millis: Long) {

    }

    override fun setCorrectCount(state: Int) {
        callback?.onProgress(state)
    }

    fun pause() {
        ap_time_progress?.pause()
    }

    fun reset() {
        // The steps run in order: the presenter's updateTimer, then clearing the stars, then the
        // presenter's own reset.
        requestNextQuestion()
        as_star?.clearStars()
        presenter?.reset()
    }

    fun resume() {
        ap_time_progress?.resume()
    }

    override fun setTimeLimit(time: Int) {
        // The limit is converted from seconds to milliseconds, so 60 becomes 60000. This method
        // also registers the listener and clears resultShown, so a new round can resume again when
        // it becomes visible.
        ap_time_progress?.setMaxProgress(time * 1000)
        ap_time_progress?.start(30)
        ap_time_progress?.setOnProgressChangeListener(this)
        ap_time_progress?.resume()
        resultShown = false
    }

    override fun setQuestionType(type: Int) {
        // 根据题型切换键盘
        when(type) {
            // Types 1 to 4 each select their own keyboard. Any other value, such as 0 or 5, falls
            // back to the digit keyboard.
            1 -> setupDigitKeyboard()
            2 -> setupOperatorKeyboard()
            3 -> setupComparisonKeyboard()
            4 -> setupChineseKeyboard()
            else -> setupDigitKeyboard()
        }
    }

    override fun showCompleteDialog() {
        ap_time_progress?.pause()
    }

    override fun playCorrectAnimation() {
        ap_time_progress.extendTime()
    }

    override fun showQuestion(question: com.belvatia.activity.data.model.tools.SectionBean.TopicBean) {
        aq_question.setQuestion(question)
        // The question id label appears only in debug mode. Otherwise it is set to GONE so it
        // takes up no layout space.
        if (AppKvStore.isDebugMode()) {
            questionIdTv.text = "题目ID：${question.id}"
            questionIdTv.visibility = View.VISIBLE
        } else {
            questionIdTv.visibility = View.GONE
        }
    }

    override fun showFinalResult(easyCount: Int, middleCount: Int, timeUsed: Int, logs: MutableList<QLogBean>, questions: List<SectionBean.TopicBean>) {
        resultShown = true
        // The star count comes from as_star.highlightCount, and the same count goes to
        // presenter.onStateChanged. The used time falls back to -1 when the progress view is null.
        callback?.onResult(as_star.highlightCount, timeUsed, easyCount, middleCount, logs, questions, ap_time_progress?.usedTime ?: -1)
        presenter?.onStateChanged(as_star.highlightCount)
    }

    override fun showStar(sum: Int) {
        as_star?.lightStars(sum)
    }

    override fun playWrongAnimation() {
        ap_time_progress.decreaseProgress()
    }

    override fun onKeyClick(key: String?) {
        // A null key is passed on as an empty string, so the presenter always receives a non-null
        // value.
        presenter?.onKeyInput(key ?: "")
    }

    override fun setResultCallback(callback: ResultCallback?) {
        this.callback = callback
    }

    // The elvis operator makes the result Unit whether or not a presenter exists.
    fun requestNextQuestion() = presenter?.updateTimer() ?: Unit

    override fun onDestroyView() {
        super.onDestroyView()
        // The callback is cleared before the presenter is stopped, so nothing is reported to the
        // host after the view is gone.
        callback = null
        presenter?.stop()
        ap_time_progress.stop()
        // The keyboards are held in fields and outlive the view, so their listeners are cleared
        // here to stop key input reaching this fragment, and the fields are dropped so the next
        // view builds its own keyboards.
        digitKeyboard?.setArithmeticKeyListener(null)
        chineseKeyboard?.setArithmeticKeyListener(null)
        operatorKeyboard?.setArithmeticKeyListener(null)
        comparisonKeyboard?.setArithmeticKeyListener(null)
        digitKeyboard = null
        chineseKeyboard = null
        operatorKeyboard = null
        comparisonKeyboard = null
    }
}
