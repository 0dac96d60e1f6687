/*
 * Shows a reading-comprehension question: the passage stem sits in a scroll view, and a draggable
 * bottom sheet holds a ViewPager with one page per sub-question and a matching tab for each. A
 * presenter created in onViewCreated drives the flow. proceed runs on first appearance, and
 * setupQuestion then builds the tabs and pages. Answers from the pages come back through the
 * adapter listener into the sub-question flags and presenter.recordSubAnswer. refreshQuestion
 * handles the shared next action: it pages forward, and on the last page it opens a status dialog
 * or hands off to the parent. updateNextButton recomputes the button label from the current page,
 * pageCount, isFinishing, isLast3 and whether the presenter has a listener. Keyboard listeners
 * registered in onViewCreated are removed in onDestroyView.
 */
package com.belvatia.activity.ui.questions.reading

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.belvatia.activity.data.model.course.FromSubjectExamToClozeAndReadingInfo
import com.belvatia.activity.data.model.course.NewQuestionListBean.Question
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.notify.SubQuestionStatusNotify
import com.belvatia.activity.ui.questions.ISubjectExamToClozeAndReadingListener
import com.belvatia.activity.ui.questions.base.BaseQuestionFragment
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.keyboard.KeyboardHelper2
import com.belvatia.activity.widget.NestedTouchScrollingLayout
import com.belvatia.activity.widget.ObservableScrollView
import com.belvatia.activity.widget.dialog.ClozeTestDoStatusBottomDialog
import com.belvatia.activity.widget.dialog.ClozeTestResultBottomDialog
import com.belvatia.keyboard.Anchor
import com.belvatia.keyboard.KeyboardHelper
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.fragment_question_reading_comprehension.*
import kotlinx.android.synthetic.main.layout_cloze_tab_item.view.*
import org.greenrobot.eventbus.EventBus

class ReadingComprehensionFragment : BaseQuestionFragment(), ReadingView {

    private var presenter: ReadingContract? = null

    private var question: Question? = null

    /**
     * Copied from the isLast argument of setupQuestion; it picks "完成" over "下一题" on the final
     * page.
     */
    private var isLast3 = false
    /**
     * Set only by the result dialog callbacks. Once true, the last page no longer opens the status
     * dialog and instead moves on to the parent.
     */
    private var isFinishing = false
    /**
     * Number of sub-question pages, set in setupQuestion; the last page index is pageCount - 1.
     */
    private var pageCount = 0

    private var pagerAdapter: ReadingViewPageAdapter? = null
    private var keyboardListener: KeyboardHelper.DismissListener? = null
    private var heightListener: KeyboardHelper2.KeyboardHeightListener? = null

    companion object {
        /**
         * Packs the arguments into a Bundle. mode is stored only when non-null, so a missing mode
         * can be told apart from 0.
         */
        fun newInstance(
            question: Question,
            log: QLogBean?,
            last: Boolean,
            mode: Int? = null,
            listener: ISubjectExamToClozeAndReadingListener? = null
        ): ReadingComprehensionFragment {
            val fragment = ReadingComprehensionFragment()
            val bundle = Bundle()
            bundle.putParcelable("question", question)
            bundle.putParcelable("log", log)
            bundle.putBoolean("last", last)
            bundle.putParcelable("subjectExamListener", listener)
            if (mode != null) {
                bundle.putInt("mode", mode)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun setupQuestionWithLog(
        question: Question,
        log: QLogBean,
        userAnswers: List<String>,
        last: Boolean
    ) {
    }

    override fun setupQuestionWithOptions(
        question: Question,
        options: List<String>?,
        mode: Int
    ) {
    }


    override fun provideLayout(): Int = R.layout.fragment_question_reading_comprehension

    override fun getQuestionCount(): Int = 14

    override fun onFirstAppear() {
        presenter?.proceed()
    }

    override fun logQuestionId(id: String) {

    }

    override fun onStemAudioStart() {
    }

    override fun onStemAudioEnd() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presenter must exist before the bottom sheet and keyboard setup, because later
        // callbacks read presenter?.mode and hasListener.
        presenter = ReadingPresenter(context, this)
        presenter?.start()
        attachPresenter(presenter)

        // 初始化底部抽屉
        setupBottomSheet()

        // 初始化键盘监听
        setupKeyboard()
    }

    private fun setupBottomSheet() {
        reading_comp_bottom_cl?.apply {
            setSheetDirection(2)
            // Sheet height is the screen minus 70dp and 44dp; for example, a 2000px screen at
            // density 2 gives 2000 - 140 - 88 = 1772px.
            val screenHeight = this.resources.displayMetrics.heightPixels
            val height = screenHeight - DimensionUtils.dpToPx(70F) - DimensionUtils.dpToPx(44F)
            // Posted so it runs after layout. With 1772px it opens to 354px and locks the bottom
            // at 443px.
            this.post {
                open(height / 5, null, 0)
                setLockBottom(true, height / 4)
            }
            addListener(object : NestedTouchScrollingLayout.SheetListener {
                override fun onDrag(scale: Float, alpha: Float) {
                    reading_comp_obs.apply {
                        val layoutParams = layoutParams as? FrameLayout.LayoutParams
                        // While dragging, the passage scroll view's height follows the sheet:
                        // 130dp plus the drag scale.
                        layoutParams?.height = (DimensionUtils.dpToPx(130F) + scale).toInt()
                        this.layoutParams = layoutParams
                    }
                }

                override fun onClose(scale: Float) {

                }

                override fun onOpen(scale: Float, state: Int) {

                }

                override fun onOpenStart(state: Int) {

                }
            })
        }
    }

    private fun setupKeyboard() {
        // Kept in a field so onDestroyView can unregister the same instance; an anchor change
        // hides the sheet.
        keyboardListener = object : KeyboardHelper.DismissListener {
            override fun onDismiss() {}

            override fun onAnchorChanged(anchor: Anchor) {
                reading_comp_bottom_cl?.hide()
            }
        }
        keyboardListener?.let {
            KeyboardHelper.instance.addDismissListener(it)
        }
        activity?.let { act ->
            KeyboardHelper2.addKeyboardListener(act, object : KeyboardHelper2.KeyboardHeightListener {
                override fun onKeyboardHeightChanged(keyboardHeight: Int) {
                    // Any positive keyboard height hides the sheet so it does not cover the input.
                    if (keyboardHeight > 0) {
                        act.reading_comp_bottom_cl?.hide()
                    }
                }
            }.also { heightListener = it })
        }
    }

    private fun showDoStatusDialog() {
        // Nothing is shown when the question or its sub-question list is null.
        question?.subQuestionList?.let {
            val card = ClozeTestDoStatusBottomDialog(it, presenter?.mode ?: 0, isLast3)
            card.showInFragment(this)
            card.setListener(object : ClozeTestDoStatusBottomDialog.ClozeDoStatusListener {
                override fun onSubmitOrParse() {
                    // Submitting closes the sheet and tells the presenter to mark all
                    // sub-questions correct before submitAnswers picks the flow by mode.
                    reading_comp_bottom_cl.close()
                    presenter?.notifyAllCorrect()
                    submitAnswers()
                }

                override fun onClose() {
                    reading_comp_bottom_cl.hide()
                }

                override fun onItemClick2(current: Int) {
                    reading_comp_pager?.let { viewPage ->
                        reading_comp_bottom_cl.hide()
                        // Jumps are ignored when the target is already shown or out of range; with
                        // pageCount 3, index 3 is dropped.
                        if (viewPage.currentItem == current) return
                        if (current > pageCount - 1) return
                        viewPage.currentItem = current
                        updateNextButton()
                    }
                }

                override fun onNextOrComplete() {
                    submitAnswers()
                }

            })
        }
    }

    private fun showClozeResultDialog() {
        question?.subQuestionList?.let {
            val clozeTestResultBottomDialog = ClozeTestResultBottomDialog(it, presenter?.mode ?: 0)
            clozeTestResultBottomDialog.showInFragment(this)
            clozeTestResultBottomDialog.setListener(object : ClozeTestResultBottomDialog.ClozeResultListener {
                override fun onCompleteOrNext() {
                    // Submits the whole question, then advances the parent and dismisses the
                    // keyboard.
                    question?.let { q -> presenter?.submitQuestion(q) }
                    parent?.onNext()
                    hideKeyboard()
                }

                override fun onParseOrSubmit() {
                    // Enters the finishing state and returns to the first page. The label is
                    // refreshed first, so on the last page it reads "完成" or "下一题".
                    isFinishing = true
                    updateNextButton()
                    reading_comp_bottom_cl.hide()
                    reading_comp_pager?.let { viewPage -> viewPage.currentItem = 0 }
                }

                override fun onItemClick3(current: Int) {
                    reading_comp_pager?.let { viewPage ->
                        isFinishing = true
                        updateNextButton()
                        reading_comp_bottom_cl.hide()
                        if (viewPage.currentItem == current) return
                        if (current > pageCount - 1) return
                        viewPage.currentItem = current
                    }
                }

                override fun onClose() {
                    reading_comp_bottom_cl.hide()
                }
            })
        }
    }

    private fun submitAnswers() {
        // Mode 0 posts a SubQuestionStatusNotify and shows the result dialog. Modes 1 and 2 submit
        // at once and advance the parent; any other mode does nothing.
        if (presenter?.mode == 0) {
            EventBus.getDefault().post(SubQuestionStatusNotify(0))
            showClozeResultDialog()
        } else if (presenter?.mode == 2 ||
            presenter?.mode == 1) {
            question?.let { presenter?.submitQuestion(it) }
            parent?.onNext()
            hideKeyboard()
        }
    }

    private fun hideKeyboard() {
        // Dismisses both keyboard helpers; skipped when the fragment is detached from its
        // activity.
        activity?.let {
            KeyboardHelper2.hideKeyboardIfVisible(it)
            val keyboardHelper = KeyboardHelper.instance
            keyboardHelper.dismiss()
        }
    }

    override fun setupQuestion(question: Question, isLast: Boolean, log: QLogBean?) {
        this.question = question
        isLast3 = isLast
        // The stem is set at a fixed 15 text size, whatever it was before.
        reading_comp_tv.setText(question.stem)
        reading_comp_tv.setTextSize(15F)

        // tab
        val tabList = arrayListOf<String>()
        question.subQuestionList?.let { list ->
            for (i in 1..list.size) {
                tabList.add("第${i}问")
            }
            pageCount = tabList.size
            // Runs before the adapter is attached, so it reads the pager's current item as it
            // stands then; later calls correct the label.
            updateNextButton()
            val adapter = ReadingViewPageAdapter(
                childFragmentManager, isLast, presenter?.mode ?: 0, list,
                presenter?.hasListener() ?: false, isReadOnly
            )
            pagerAdapter = adapter
            // Page callback. A type 2 sub-question counts as answered only when every blank is
            // filled; any other type counts as answered on the first answer.
            adapter.listener = {
                list[it.currentChoicePosition].hadAnswer = if (it.questionType == 2) it.isAllHadFillIn else true
                list[it.currentChoicePosition].isRight = it.isAnswerRight
                presenter?.recordSubAnswer(it)
            }
            reading_comp_pager.adapter = pagerAdapter
            // Keeps every sub-question page alive off screen so entered answers are not rebuilt
            // away.
            reading_comp_pager.offscreenPageLimit = list.size - 1
        }

        reading_comp_tab.apply {
            setupWithViewPager(reading_comp_pager)
            //加载自定义view
            for (i in 0 until tabCount) {
                val textView = getTabAt(i)
                textView?.customView = createTabView(i, tabList[i])
            }
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.customView?.apply {
                        cloze_tab_title_tv.apply {
                            // The selected tab is shown enabled and bold at 18dp, matching what
                            // createTabView gives the first tab.
                            isEnabled = true
                            typeface = Typeface.DEFAULT_BOLD
                            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F)
                        }
                        // After a 20 ms delay the label is recomputed from the pager's current
                        // item at that time.
                        postDelayed({
                            updateNextButton()
                        }, 20)
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.customView?.apply {
                        cloze_tab_title_tv.apply {
                            isEnabled = false
                            typeface = Typeface.DEFAULT
                            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
                        }
                    }
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {}

            })
        }

        /// toggle collect
        updateCollectState(question)

        scrollToTop()
        showContent()
    }

    /**
     * Labels: "下一问" before the last page. On the last page it shows "完成" or "下一题" (chosen by
     * isLast3) when finishing or when the presenter has a listener, otherwise "下一步". Example:
     * pageCount 3, page 2, not finishing, no listener gives "下一步".
     */
    fun updateNextButton(): String {
        val current = reading_comp_pager.currentItem
        val content = if (current >= pageCount - 1) {
            if (isFinishing) {
                if (isLast3) {
                    "完成"
                } else {
                    "下一题"
                }
            } else {
                if (presenter?.hasListener() == true) {
                    if (isLast3) {
                        "完成"
                    } else {
                        "下一题"
                    }
                } else {
                    "下一步"
                }
            }
        } else {
            "下一问"
        }

        navigateSummary()

        showMessage(content)
        // The same label is forwarded to the presenter's listener, if any, and is also returned to
        // the caller.
        presenter?.listener?.apply {
            val info = FromSubjectExamToClozeAndReadingInfo()
            info.btnContent = content
            acceptInfo(info)
        }

        return content
    }

    override fun updateButtons() {
        // Only sub-questions with a log are touched; a score of exactly 100 counts as right, and
        // all of them are marked answered.
        question?.subQuestionList?.forEach { sub ->
            if (sub.qlog == null) return@forEach
            sub.isRight = sub.qlog?.score == 100
            sub.hadAnswer = true
        }
    }

    override fun refreshQuestion() {
        var goAhead = false
        // On the last page with a presenter listener, control goes straight to the parent without
        // hiding the keyboard or refreshing the label.
        if (reading_comp_pager.currentItem >= pageCount - 1) {
            if (presenter?.hasListener() == true) {
                parent?.onNext()
                return
            }
            reading_comp_bottom_cl?.close()
            // Unless finishing, the status dialog opens in every mode but 2. In mode 2 it opens
            // only if the question has no log; otherwise the flow falls through to the parent.
            if (!isFinishing) {
                if (presenter?.mode != 2) {
                    showDoStatusDialog()
                    hideKeyboard()
                    updateNextButton()
                    return
                }
                if (question?.qlog == null) {
                    showDoStatusDialog()
                    hideKeyboard()
                    updateNextButton()
                    return
                }
            }
            goAhead = true
        } else {
            // On any other page the next action just advances one sub-question.
            reading_comp_pager.currentItem = reading_comp_pager.currentItem + 1
        }

        if (goAhead) {
            parent?.onNext()
        }
        hideKeyboard()
        updateNextButton()
    }

    private fun createTabView(index: Int, title: String): View {
        val tabView = LayoutInflater.from(context).inflate(R.layout.layout_cloze_tab_item, null)
        val titleTv: TextView = tabView.cloze_tab_title_tv
        titleTv.text = title
        // Only the first tab starts enabled and bold, since the pager opens on page 0.
        titleTv.isEnabled = index == 0
        if (index == 0) {
            titleTv.typeface = Typeface.DEFAULT_BOLD
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18F)
        } else {
            titleTv.typeface = Typeface.DEFAULT
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15F)
        }
        return tabView
    }

    override fun getScrollView(): ObservableScrollView? = reading_comp_obs

    override fun onAnswerReady() {

    }

    override fun setMode2(mode: Int) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the listeners added in setupKeyboard so the shared helpers no longer reach
        // this view after it is gone.
        keyboardListener?.let {
            KeyboardHelper.instance.removeDismissListener(it)
        }
        activity?.let { act -> heightListener?.let { KeyboardHelper2.removeKeyboardListener(act, it) } }
    }


}
