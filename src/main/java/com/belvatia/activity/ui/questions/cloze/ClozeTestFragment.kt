/*
 * Shows a cloze passage (cloze_tv) above a bottom sheet that holds one tab and pager page per
 * sub-question. onViewCreated creates the presenter and the sheet; the presenter then calls
 * setupQuestion, which fills the passage, builds the tabs and pager, and wires each option choice
 * back into the passage and the presenter. refreshQuestion moves to the next page, or on the last
 * page opens a status dialog or hands control to the parent. questionCount, isLast2, isReview and
 * question are shared by these paths, and updateNextButton turns them into the button label sent
 * to showMessage and to any subject-exam listener.
 */
package com.belvatia.activity.ui.questions.cloze

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.google.android.material.tabs.TabLayout
import com.belvatia.activity.data.model.course.FromSubjectExamToClozeAndReadingInfo
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.notify.SubQuestionStatusNotify
import com.belvatia.activity.ui.questions.ISubjectExamToClozeAndReadingListener
import com.belvatia.activity.ui.questions.base.BaseQuestionFragment
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.widget.NestedTouchScrollingLayout
import com.belvatia.activity.widget.ObservableScrollView
import com.belvatia.activity.widget.completion.CompletionView
import com.belvatia.activity.widget.dialog.ClozeTestDoStatusBottomDialog
import com.belvatia.activity.widget.dialog.ClozeTestResultBottomDialog
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.fragment_question_cloze.*
import kotlinx.android.synthetic.main.layout_cloze_tab_item.view.*
import org.greenrobot.eventbus.EventBus

class ClozeTestFragment : BaseQuestionFragment(), ClozeCompletionView {

    private var presenter: ClozeView? = null
    private var pagerAdapter: ClozeTestViewPageAdapter? = null
    private var questionCount: Int = 0
    private var question: NewQuestionListBean.Question? = null
    private var isReview: Boolean = false
    /**
     * Becomes true once the user jumps to a sub-question or chooses to parse from the result
     * dialog; after that the last page is labelled "下一题" or "完成", and refreshQuestion goes
     * straight to parent?.onNext().
     */
    private var isLast2: Boolean = false

    companion object Factory {
        /**
         * Arguments go under the keys "question", "log", "last", "subjectExamListener" and "mode".
         * "mode" is written only when integer is non-null, so a reader of the bundle must handle
         * the key being absent.
         */
        fun create(
                question: NewQuestionListBean.Question,
                bean: QLogBean?,
                isLast: Boolean,
                integer: Int? = null,
                listener: ISubjectExamToClozeAndReadingListener? = null
        ): ClozeTestFragment {
            val fragment = ClozeTestFragment()
            val bundle = Bundle()
            bundle.putParcelable("question", question)
            bundle.putParcelable("log", bean)
            bundle.putBoolean("last", isLast)
            bundle.putParcelable("subjectExamListener", listener)
            integer?.let { bundle.putInt("mode", it) }
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun setupBottomSheet() {
        val layout = cloze_bottom_cl
        // Returns early when the synthetic view lookup finds no sheet layout.
        if (layout == null) return

        layout.setSheetDirection(2)
        // Usable height is screen height minus 70dp and 44dp; for example a 2000px screen at
        // density 3 gives 2000 - 210 - 132 = 1658px.
        val height = layout.resources.displayMetrics.heightPixels - DimensionUtils.dpToPx(70f) - DimensionUtils.dpToPx(44f)
        // Posted so the open and lock run after the sheet has been laid out; with 1658px the sheet
        // opens to 331px and its bottom locks at 414px.
        layout.post(ScrollAndLockRunnable(layout, height))
        layout.addListener(object : NestedTouchScrollingLayout.SheetListener {
            override fun onDrag(offset: Float, distance: Float) {
                val layoutParams = cloze_osv.layoutParams as? FrameLayout.LayoutParams
                // Keeps the scroll view's height at 130dp plus the current drag offset, so the
                // area above the sheet follows the drag.
                layoutParams?.height = (DimensionUtils.dpToPx(130f) + offset).toInt()
                cloze_osv.layoutParams = layoutParams
            }

            override fun onClose(offset: Float) {

            }

            override fun onOpen(offset: Float, direction: Int) {

            }

            override fun onOpenStart(state: Int) {

            }
        })
    }

    /**
     * In mode 0 the inputs are cleared and the result dialog is shown, and a status event is
     * posted; in modes 1 and 2 the typed answers are saved and the parent moves on. Any other
     * mode, or a null presenter, does nothing.
     */
    private fun onSubmitClicked() {
        if (presenter?.getMode() == 0) {
            cloze_tv.clearInputs()
            showResultDialog()
            EventBus.getDefault().post(SubQuestionStatusNotify(0))
        } else if (presenter?.getMode() == 2
            || presenter?.getMode() == 1) {
            question?.let {
                presenter?.saveAnswers(it, cloze_tv.getUserResults())
            }
            parent?.onNext()
        }
    }

    /**
     * Opens the sheet to a fifth of the given height and locks its bottom at a quarter of it.
     */
    private class ScrollAndLockRunnable(private val layout: NestedTouchScrollingLayout,
                                        private val height: Int) : Runnable {
        override fun run() {
            layout.open(height / 5, null, 0)
            layout.setLockBottom(true, height / 4)
        }
    }

    private fun showResultDialog() {
        // Nothing is shown when the question has no sub-question list.
        question?.subQuestionList?.let {
            val dialog = ClozeTestResultBottomDialog(it, presenter?.getMode() ?: 0)
            dialog.showInFragment(this)
            dialog.setListener(object : ClozeTestResultBottomDialog.ClozeResultListener {
                override fun onItemClick3(currentIndex: Int) {
                    val viewPager = cloze_pager
                    viewPager?.let {
                        // isLast2 is set and the sheet hidden before the two guards below, so the
                        // label changes even when the page itself does not.
                        isLast2 = true
                        updateNextButton()
                        cloze_bottom_cl.hide()
                        if (it.getCurrentItem() == currentIndex) return
                        // Indices past the last page are ignored; for example with 3
                        // sub-questions, an index of 3 or more leaves the pager where it is.
                        if (currentIndex > questionCount - 1) return
                        it.setCurrentItem(currentIndex)
                    }
                }

                override fun onCompleteOrNext() {
                    question?.let {
                        presenter?.saveAnswers(it, cloze_tv.getUserResults())
                    }
                    parent?.onNext()
                }

                override fun onClose() {
                    cloze_bottom_cl.hide()
                }

                override fun onParseOrSubmit() {
                    // Entering parse mode restarts review from the first sub-question.
                    isLast2 = true
                    updateNextButton()
                    cloze_bottom_cl.hide()
                    // go to first
                    cloze_pager?.setCurrentItem(0)
                }
            })
        }
    }

    private fun showDoStatusDialog() {
        question?.subQuestionList?.let {
            // Unlike the result dialog, this dialog receives isReview, and choosing an item here
            // leaves isLast2 unchanged.
            val dialog = ClozeTestDoStatusBottomDialog(it, presenter?.getMode() ?: 0, isReview)
            dialog.showInFragment(this)
            dialog.setListener(object : ClozeTestDoStatusBottomDialog.ClozeDoStatusListener {
                override fun onItemClick2(currentIndex: Int) {
                    val viewPager = cloze_pager
                    viewPager?.let {
                        cloze_bottom_cl.hide()
                        updateNextButton()
                        if (it.getCurrentItem() == currentIndex) return
                        if (currentIndex > questionCount - 1) return
                        it.setCurrentItem(currentIndex)
                    }
                }

                override fun onNextOrComplete() {
                    onSubmitClicked()
                }

                override fun onClose() {
                    cloze_bottom_cl.hide()
                }

                override fun onSubmitOrParse() {
                    // Closes the sheet and has the presenter check correctness before the
                    // mode-dependent submit in onSubmitClicked.
                    cloze_bottom_cl.close()
                    presenter?.checkAllCorrect()
                    onSubmitClicked()
                }
            })
        }
    }

    override fun logQuestionId(id: String) {
        // do nothing here
    }

    override fun getQuestionCount(): Int {
        return 6
    }

    override fun refreshQuestion() {
        val viewPager = cloze_pager
        // Only the last page takes the branch below; any earlier page advances by one and then
        // refreshes the label.
        if (viewPager.getCurrentItem() >= questionCount - 1) {
            // In subject-exam use the parent always takes over, and the label is not refreshed.
            if (presenter?.hasSubjectExamListener() == true) {
                parent?.onNext()
                return
            }
            cloze_bottom_cl?.close()
            // Because && binds tighter than ||, this reads as isLast2 || (mode 2 && qlog != null).
            // Every other case shows the status dialog and returns, so the shared updateNextButton
            // at the end is never reached on those paths.
            if (isLast2 || presenter?.getMode() == 2
                    && question?.qlog != null) {
                parent?.onNext()
            } else if (presenter?.getMode() == 2
                    && question?.qlog == null) {
                showDoStatusDialog()
                updateNextButton()
                return
            } else {
                showDoStatusDialog()
                updateNextButton()
                return
            }
        } else {
            cloze_pager
                    .setCurrentItem(cloze_pager.getCurrentItem() + 1)
        }
        updateNextButton()
    }

    override fun provideLayout(): Int {
        return R.layout.fragment_question_cloze
    }

    override fun getScrollView(): ObservableScrollView? {
        return cloze_osv
    }

    override fun onStemAudioStart() {
        //do nothing
    }

    override fun onStemAudioEnd() {
        //do nothing
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cloze_tv.reset()
    }

    override fun onFirstAppear() {
        // Starting the question flow is left to the presenter when the fragment first becomes
        // visible.
        presenter?.proceed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter must exist before attachPresenter and before its start can call back into
        // setupQuestion.
        presenter = ClozePresenter(context, this)
        presenter?.start()
        attachPresenter(presenter)
        setupBottomSheet()
    }

    override fun onAnswerReady() {
        //do nothing
    }

    override fun setMode2(mode: Int) {
        cloze_tv?.mode = mode
        // Read-only state comes from the base fragment.
        cloze_tv?.toExam = isReadOnly()
    }

    /**
     * 更新下一步按钮的文本显示
     */
    fun updateNextButton(): String {
        // Labels: not on the last page gives "下一问". On the last page, "完成" when reviewing or "下一题"
        // otherwise, if isLast2 is set or a subject-exam listener exists; else "下一步". For example,
        // with 3 sub-questions on page 2, no listener and isLast2 false, the result is "下一步".
        val text = if (cloze_pager
                        .currentItem >= questionCount - 1) {
            if (isLast2) {
                if (isReview) {
                    "完成"
                } else {
                    "下一题"
                }
            } else {
                if (presenter?.hasSubjectExamListener() == true) {
                    if (isReview) {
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
        // Every label refresh also calls navigateSummary, shows the text and forwards it to the
        // subject-exam listener as btnContent.
        navigateSummary()
        showMessage(text)
        presenter?.getSubjectExamListener()?.
                acceptInfo(FromSubjectExamToClozeAndReadingInfo().apply { btnContent = text })
        return text
    }

    private fun stripParagraphTags(content: String): String {
        // Only the exact tags "<p>" and "</p>" are removed; a tag with attributes stays in the
        // text.
        return content.replace("<p>", "").replace("</p>", "")
    }

    private fun createTabView(position: Int, title: String): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_cloze_tab_item, null)
        view.cloze_tab_title_tv.text = title
        // Tab 0 starts in the selected style because TabLayout selects the first tab. The 18dp
        // bold and 15dp plain sizes must match the selection listener below.
        view.cloze_tab_title_tv.isEnabled = position == 0
        if (position == 0) {
            view.cloze_tab_title_tv.setTypeface(Typeface.DEFAULT_BOLD)
            view.cloze_tab_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
        } else {
            view.cloze_tab_title_tv.setTypeface(Typeface.DEFAULT)
            view.cloze_tab_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        }
        return view
    }

    override fun setupQuestionWithLog(question: NewQuestionListBean.Question,
                                      log: QLogBean,
                                      userAnswers: List<CompletionView.CompletionBean>,
                                      isLast: Boolean) {
        // The saved answers are restored into the passage before the inputs are cleared.
        cloze_tv.setUserResults(userAnswers)
        cloze_tv.clearInputs()

        if (question.subQuestionList == null) return
        for (pos in question.subQuestionList!!.indices) {
            val subQuestion = question.subQuestionList!![pos]
            // A sub-question counts as right only with a log scoring exactly 100; a score of 80 or
            // a missing log gives false. Every sub-question is marked answered either way.
            subQuestion.isRight = (subQuestion.qlog != null && subQuestion.qlog?.score == 100)
            subQuestion.hadAnswer = true
        }
    }

    override fun setupQuestion(question: NewQuestionListBean.Question, isReview: Boolean, bean: QLogBean?) {
        cloze_tv.setText(question.clozeStem, true)
        cloze_tv.setTextSize(16f)

        this.question = question
        this.isReview = isReview
        val titles = arrayListOf<String>()
        question.subQuestionList?.let { list ->
            for (i in 1..list.size) {
                titles.add("第${i}问")
            }
            // The label is computed here while the pager is still on item 0, so a single
            // sub-question already shows a last-page label.
            questionCount = titles.size
            updateNextButton()
            pagerAdapter =
                    ClozeTestViewPageAdapter(
                            childFragmentManager,
                            isReview,
                            presenter?.getMode() ?: 0,
                            list,
                            presenter?.hasSubjectExamListener() ?: false,
                            isReadOnly())
            cloze_pager.adapter = pagerAdapter
            // Keeps every sub-question page alive so that answers on far pages are not discarded.
            // With one sub-question this is 0, which ViewPager raises to its minimum of 1.
            cloze_pager.offscreenPageLimit = list.size - 1
            // A chosen option is written into the blank only when the sub-question is not already
            // logged in mode 2 and no subject-exam listener exists. The answered and right flags
            // and the presenter record are always updated.
            pagerAdapter?.subChoiceListener = { info ->
                val position = info.currentChoicePosition
                val subQuestion = list[position]
                var optionContent = info.optionContent
                if (presenter?.getMode() != 2
                        || subQuestion.qlog == null) {
                    if (presenter?.hasSubjectExamListener() != true) {
                        cloze_tv
                                ?.setDetailItemContent(info.currentChoicePosition,
                                stripParagraphTags(optionContent))
                    }
                }
                subQuestion.hadAnswer = true
                subQuestion.isRight = info.isAnswerRight
                presenter?.recordSubAnswer(info)
            }
        }
        val tabLayout = cloze_tab
        // Tabs are created from the pager's adapter. When the question has no sub-question list,
        // no adapter is set and no tabs are created.
        tabLayout.setupWithViewPager(cloze_pager)
        // set custom view instead of tab text
        for (i in 0 until tabLayout.tabCount) {
            // Titles are indexed by tab position, so this relies on the adapter giving one tab per
            // sub-question.
            tabLayout.getTabAt(i)?.customView = createTabView(i, titles[i])
        }
        // bold tab on select status
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.apply {
                    cloze_tab_title_tv.isEnabled = false
                    cloze_tab_title_tv.setTypeface(Typeface.DEFAULT)
                    cloze_tab_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.apply {
                    cloze_tab_title_tv.isEnabled = true
                    cloze_tab_title_tv.setTypeface(Typeface.DEFAULT_BOLD)
                    cloze_tab_title_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)

                    // 点击后修改next按钮状态
                    postDelayed({
                        updateNextButton()
                    }, 20)
                }
            }
        })
        // After the tabs are built, the collect state is updated, the view scrolls to the top and
        // the content is shown.
        updateCollectState(question)
        scrollToTop()
        showContent()
    }

    override fun setupQuestionWithOptions(question: NewQuestionListBean.Question, options: List<CompletionView.CompletionBean>, mode: Int) {
        //do nothing
    }
}
