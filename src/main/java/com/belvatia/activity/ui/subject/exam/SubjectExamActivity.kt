/*
 * Runs a paged exam screen in which a presenter drives the view through the SubjectExamView
 * callbacks and a ViewPager shows one question fragment per page. The presenter is created and
 * started in onCreate, paused and resumed with the activity, and stopped in onDestroy. When
 * showQuestions builds the adapter and page listener, page selections, answers from fragments and
 * taps on the preview panel are forwarded to the presenter. The presenter answers by updating the
 * index text, timer, bottom bar, loading layout and dialogs.
 */
package com.belvatia.activity.ui.subject.exam

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager

import androidx.viewpager.widget.ViewPager

import com.belvatia.activity.data.model.course.FromSubjectExamToClozeAndReadingInfo
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.exercise.base.ExerciseListener
import com.belvatia.activity.ui.questions.ISubjectExamToClozeAndReadingListener
import com.belvatia.activity.ui.questions.base.QuestionPageCallback
import com.belvatia.activity.ui.questions.cloze.ClozeTestFragment
import com.belvatia.activity.ui.questions.reading.ReadingComprehensionFragment
import com.belvatia.activity.ui.sketch.SketchActivity
import com.belvatia.activity.ui.sketch.StrokeRecordStore
import com.belvatia.activity.utils.SyncTimeHelper
import com.belvatia.activity.utils.keyboard.KeyboardHelper2
import com.belvatia.activity.widget.SubjectPreviewDialog
import com.belvatia.activity.widget.dialog.ExamReportLoadingDialog
import com.belvatia.activity.widget.dialog.MessageDialog
import com.belvatia.activity.widget.dialog.SubjectCloseDialog
import kotlinx.android.synthetic.main.activity_subject_exam.*

class SubjectExamActivity : BaseActivity(), SubjectExamView, ExerciseListener {
    // Colour for the current-question digits in the index text.
    private val highlightColor = Color.parseColor("#FF7C64")
    private var pagerAdapter: SubjectExamPagerAdapter? = null
    private var presenter: SubjectExamPresenterContract? = null
    private var loadingDialog: ExamReportLoadingDialog? = null

    // This is kept as one Runnable instance so that onDestroy can remove exactly the callback that
    // the index click may have posted.
    private val hidePreviewTask = Runnable {
        previewDialog.togglePanel()
    }

    private var nextButtonContent: String? = null

    // Only the current number is coloured: for current 3 and total 10 the text is "3/10" and the
    // span covers characters 0 to 1, just the "3".
    private fun setIndexText(current: Int, total: Int) {
        val str = current.toString()
        val span = SpannableString("$str/$total").apply {
            setSpan(ForegroundColorSpan(highlightColor), 0, str.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        indexTv.text = span
    }

    // The finishing and destroyed checks keep the dialog from being attached to a window that is
    // going away. The left button submits through the presenter, and the right button only closes
    // the dialog.
    private fun showSubmitDialog() {
        if (!isFinishing && !isDestroyed) {
            val dialog = MessageDialog(this).apply {
                setMessage("还有题目未完成，确认要提交吗？")
                setLeftButton("确认") {
                    presenter?.submitExam()
                }
                setRightButton("取消", null)
            }
            dialog.show()
        }
    }

    companion object {
        /**
         * Does nothing when context is null. A null mode or initIndex leaves that extra out of the
         * Intent, while the other values are always put.
         */
        fun launch(
            context: Context?,
            contentId: Int,
            contentMixId: String?,
            time: Int,
            count: Int,
            mode: Int? = 0,
            initIndex: Int? = 0,
            subject: Int,
            pageType: Int = -1,
            examType: Int = 0
        ) {
            context?.let {
                Intent(it, SubjectExamActivity::class.java).apply {
                    putExtra("contentId", contentId)
                    putExtra("contentMixId", contentMixId)
                    putExtra("time", time)
                    putExtra("count", count)
                    mode?.let {m ->
                        putExtra("mode", m)
                    }
                    initIndex?.let {i ->
                        putExtra("initIndex", i)
                    }
                    putExtra("subject", subject)
                    putExtra("pageType", pageType)
                    putExtra("examType", examType)
                }.run {
                    it.startActivity(this)
                }
            }
        }
    }


    // Set in onPageSelected from the current fragment's getQuestionCount. It stays at -1 until a
    // page has been selected, and showMessage uses it to choose the button text source.
    private var pageType = -1

    // The text falls back to content when the fragment is not of the expected type or returns an
    // empty string. For example, with pageType 6 and updateNextButton returning "", the button
    // shows content.
    override fun showMessage(content: String) {
        // Cloze (6) and reading (14) pages supply their own button text
        val text = when(pageType){
            6 -> {
                pagerAdapter?.getFragment(pager.currentItem)?.let { it as? ClozeTestFragment }?.updateNextButton() ?: ""
            }
            14 -> {
                pagerAdapter?.getFragment(pager.currentItem)?.let { it as? ReadingComprehensionFragment }?.updateNextButton() ?: ""
            }
            else -> content
        }.takeIf { it.isNotEmpty() } ?: content
        next.text = text
    }

    // Dismisses the dialog created in showError3; this is a no-op if it was never created.
    override fun hideLoading4() {
        loadingDialog?.dismiss()
    }

    override fun onTimeUp() {
        bottomFl.visibility = View.GONE
    }

    override fun showTitle(time: String) {
        timer.text = time
    }
    override fun showEmpty3() {
        scratchLl.visibility = View.GONE
    }

    override fun showEnd() {
        previewDialog.showPanel()
    }

    // Closing confirmation: the left button finishes the activity, and the right button keeps the
    // user on the exam.
    override fun showQuestionPage() {
        if(isFinishing || isDestroyed) return
        SubjectCloseDialog(this).apply {
            setMessage(getString(com.belvatia.xxb.composition.R.string.course_interrupt_tip))
            setLeft("放弃") {
                finish()
            }
            setRight("继续", null)
        }.show()
    }

    // Creates the report loading dialog on first use and reuses it afterwards. It cannot be
    // cancelled by back or an outside touch, so only hideLoading4 removes it.
    override fun showError3() {
        if(isFinishing || isDestroyed)return
        if(loadingDialog == null) {
            loadingDialog = ExamReportLoadingDialog(this).apply {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
        }
        loadingDialog?.show()
    }

    override fun showExitDialog() {
        scratchLl.visibility = View.VISIBLE
    }

    override fun onAnswerChanged() {
        bottomFl.visibility = View.VISIBLE
    }

    override fun getShadow(): View {
        return shadowTop
    }

    // The current page flushes its question state through refreshQuestion before the presenter
    // submits.
    override fun showContent5() {
        pagerAdapter?.getFragment(pager.currentItem)?.let { it as? QuestionPageCallback }?.refreshQuestion()
        presenter?.submitExam()
    }

    override fun onNext() {
        presenter?.nextQuestion()
    }

    override fun onTextAnswer(content: String) {

    }

    // Back does not finish directly; the presenter decides what happens. The toolbar back button
    // routes here too.
    override fun onBackPressed() {
        presenter?.showResult()
    }

    override fun provideLayout(): Int = com.belvatia.xxb.composition.R.layout.activity_subject_exam

    // The presenter is created and started last, after every click listener is wired.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "同步教辅考试页"
        back.setOnClickListener { onBackPressed() }
        // With the keyboard open, the panel toggle waits 300 ms after hiding it. Without the
        // keyboard, it toggles at once.
        indexTv.setOnClickListener {
            if (KeyboardHelper2.isKeyboardShown(this)) {
                KeyboardHelper2.hideKeyboard(this)
                indexTv?.postDelayed(hidePreviewTask, 300)
            } else {
                previewDialog.togglePanel()
            }
        }

        // Retry on the loading layout asks the presenter to save progress rather than reload.
        loadingLl.setRetryClickListener { presenter?.saveProgress() }
        // The next button clears stored sketch strokes and leaves handling to the current page's
        // refreshQuestion. It does not move the pager itself.
        next.setOnClickListener {
            StrokeRecordStore.clearAll()
            pagerAdapter?.getFragment(pager.currentItem)?.let { it as? QuestionPageCallback }?.refreshQuestion()
        }
        previewDialog.questionClickListener = object : SubjectPreviewDialog.QuestionClickListener {
            override fun onQuestionSelected(position: Int) {
                // Jumping from the preview panel is not animated, unlike showPage.
                pager.setCurrentItem(position, false)
            }

            // Submits directly while the presenter reports it is running; otherwise the user must
            // confirm first.
            override fun onSubmit() {
                pagerAdapter?.getFragment(pager.currentItem)?.let { it as? QuestionPageCallback }?.refreshQuestion()
                if (presenter?.isRunning() == true) {
                    presenter?.submitExam()
                } else {
                    showSubmitDialog()
                }
            }
        }
        scratchLl.setOnClickListener { SketchActivity.start(this) }
        presenter = SubjectExamPresenter(this, this).apply {
            start()
        }
    }

    // Removing the posted callback stops a delayed panel toggle from running after destruction.
    override fun onDestroy() {
        super.onDestroy()
        presenter?.stop()
        indexTv?.removeCallbacks(hidePreviewTask)
    }

    // Time recording is stopped on pause and restarted in onResume, so the two calls stay paired.
    override fun onPause() {
        super.onPause()
        presenter?.pause()
        //记录退出时间
        SyncTimeHelper.singleton.stopRecording(7)
    }

    override fun onResume() {
        super.onResume()
        presenter?.resume()
        //记录时间
        SyncTimeHelper.singleton.startRecording(7)
    }

    override fun showLoading3() {
        timer.visibility = View.GONE
    }

    // Presenter-driven page changes are animated.
    override fun showPage(index: Int) {
        pager.setCurrentItem(index, true)
    }

    override fun showContent() {
        loadingLl.showContent()
    }

    override fun showContentLoading() {
        loadingLl.showLoading()
    }

    override fun showEmpty() {
        loadingLl.showEmpty()
    }

    override fun showError() {
        loadingLl.showDefaultError()
    }

    override fun updateProgress(current: Int, total: Int) {
        setIndexText(current, total)
    }

    // A type of 2 maps to parentIndex 0, and any other type maps to 1.
    override fun showQuestions(
        questions: MutableList<NewQuestionListBean.Question>,
        questionLogs: MutableList<QLogBean>,
        initIndex: Int,
        type: Int
    ) {
        val mode =
                if (type == 2) {
                    0
                } else {
                    1
                }
        pagerAdapter = SubjectExamPagerAdapter(
            questions,
            logs = questionLogs,
            parentIndex = mode,
            fm = supportFragmentManager,
            listener = object : ISubjectExamToClozeAndReadingListener{
                // Fragments push their button label here, and it is shown on the next button at
                // once.
                override fun acceptInfo(info: FromSubjectExamToClozeAndReadingInfo) {
                    next.text = info.btnContent
                    nextButtonContent = info.btnContent
                }
            }
        )
        pager.adapter = pagerAdapter
        // Keeps up to three pages on each side alive, so nearby question fragments keep their
        // state while swiping.
        pager.offscreenPageLimit = 3
        val pageListener = object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                // Any scroll movement hides the keyboard, so input from one question does not stay
                // open over the next.
                KeyboardHelper2.hideKeyboard(this@SubjectExamActivity)
            }

            // Clears stroke records for the new page and refreshes pageType before notifying the
            // presenter, so later showMessage calls use the new page's type.
            override fun onPageSelected(position: Int) {
                StrokeRecordStore.clearAll()
                pagerAdapter?.getFragment(pager.currentItem)?.let { it as? QuestionPageCallback }?.let {
                    pageType = it.getQuestionCount()
                }
                presenter?.onPageSelected(position)
            }
        }
        pager.addOnPageChangeListener(pageListener)
        // The listener is added before this assignment, so a non-zero initIndex triggers
        // onPageSelected through the pager itself.
        pager.currentItem = initIndex
        // The pager is already on page 0, so selecting it fires nothing: the first page is
        // selected once laid out, when its fragment exists.
        if (initIndex == 0) pager.post { pageListener.onPageSelected(0) }
        // The preview panel shares the same log list that was passed to the adapter.
        previewDialog.bindQuestions(indexTv, questionLogs, type)
        showContent()
    }

    // The presenter records the answer first, and then the preview panel is refreshed to reflect
    // it.
    override fun onSingleResult(
        index: Int,
        isTrue: Boolean,
        answer: String,
        logs: List<QLogBean>?
    ) {
        presenter?.loadExam(index, isTrue, answer, logs)
        previewDialog.notifyQuestionsChanged()
    }

    override fun baseMode(): Boolean = false

    override fun onStartExercise() {

    }

    override fun onFinish() {

    }

    override fun onRetry() {

    }

    override fun onClearAnswers() {
    }

    override fun onLoadingChanged(loading: Boolean) {

    }

    override fun onLogsUpdated(logs: List<QLogBean>?) {

    }


    // Resizes the window when the soft keyboard opens instead of panning it.
    override fun softInputMode() = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

}
