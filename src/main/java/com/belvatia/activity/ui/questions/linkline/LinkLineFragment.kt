/*
 * Shows a link-line matching question with stem text, optional stem audio and images, and a
 * link_line_view filled from the question's linkLineList. It reports answers to a
 * LinkLinePresenter. The presenter is created in onViewCreated and follows the fragment's
 * lifecycle: it starts there, proceeds on first appearance, pauses when the fragment becomes
 * invisible and stops when the view is destroyed. Answers reach submitAnswers from the view's link
 * callback or from refreshQuestion. setupQuestionWithOptions then puts an analysis widget below
 * the question, while setupQuestionWithLog replays a stored answer list.
 */
package com.belvatia.activity.ui.questions.linkline

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.View
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.extensions.loadWithImageInfo
import com.belvatia.activity.ui.questions.base.BaseQuestionFragment
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.ScreenUtils
import com.belvatia.activity.widget.ObservableScrollView
import com.belvatia.activity.widget.analysis.AnalysisFactory
import com.belvatia.activity.widget.linklineview.ItemModelPair
import com.belvatia.activity.widget.linklineview.LinkLineCallback
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.fragment_question_linkline.*

class LinkLineFragment : BaseQuestionFragment(), LinkLineContract {

    override fun provideLayout(): Int = R.layout.fragment_question_linkline

    private var presenter: LinkLinePresenter? = null

    // Fixed at 3, whatever the question data holds.
    override fun getQuestionCount(): Int = 3

    override fun setupQuestionWithOptions(
        question: NewQuestionListBean.Question,
        pairList: List<ItemModelPair>?,
        result: Int
    ) {
        // In read-only mode the view is marked not completed and no analysis widget is added.
        if (isReadOnly()) {
            link_line_view?.mCompleted = false
            return
        }
        // Removes the earlier widget so that repeated calls leave only one analysis view in the
        // container.
        if (analysisWidget != null) {
            ll_question_container.removeView(analysisWidget!!.view)
        }
        analysisWidget = AnalysisFactory.createLinkLineAnalysis(
            ll_question_container,
            question,
            result,
            View.OnClickListener {
                presenter?.toggleAudio()
            },
            result != 1,
            isLast(),
            explainVideos
        )
        ll_question_container.addView(analysisWidget!!.view)
    }

    override fun setupQuestionWithLog(
        question: NewQuestionListBean.Question,
        log: QLogBean,
        userAnswers: List<ItemModelPair>,
        result: Boolean
    ) {
        navigateSummary()
        question.linkLineList?.let {
            // The cast needs callers to pass an ArrayList. The last argument is half the list size
            // by integer division, so 8 items give 4 and 9 items also give 4.
            link_line_view.setData(
                it,
                userAnswers as ArrayList<ItemModelPair>,
                it.size / 2
            )
        }
    }

    override fun setupQuestion(question: NewQuestionListBean.Question, lastQuestion: Boolean, log: QLogBean?) {
        rtv_question.setText(question.stem)
        val stemAudio = question.stemAudio
        // Both a null and an empty audio string hide the button and leave no click listener set.
        if (stemAudio.isNullOrEmpty()) {
            audio_iv.visibility = View.GONE
        } else {
            audio_iv.visibility = View.VISIBLE
            audio_iv.setOnClickListener {
                presenter?.playStemAudio()
            }
        }

        // images
        if (question.stemImage == null && question.bodyImage == null) {
            images_ll.visibility = View.GONE
        } else {
            images_ll.visibility = View.VISIBLE
            // Caps image width at the screen width minus 40dp of margin.
            val imgMaxWidth = ScreenUtils.getScreenWidth() - DimensionUtils.dpToPx(40f)
            stem_image_iv.loadWithImageInfo(question.stemImage?.url, question.stemImage?.width ?: 0, question.stemImage?.height ?: 0, imgMaxWidth)
            body_image_iv.loadWithImageInfo(question.bodyImage?.url, question.bodyImage?.width ?: 0, question.bodyImage?.height ?: 0, imgMaxWidth)
        }

        question.linkLineList?.let {
            link_line_view.setData(it, it.size / 2, false)
            link_line_view.setOnCompleteListener(object : LinkLineCallback {
                override fun onLinkCleared() {
                    // A null presenter makes this comparison false, so clearing links moves to the
                    // next question only when the presenter exists and is not interactive.
                    if (presenter?.isInteractiveMode() == false) {
                        navigateNext()
                    }
                }

                override fun onLinkChanged(
                    isAllLinked: Boolean,
                    itemModelPairList: List<ItemModelPair>
                ) {
                    // In interactive mode every link change submits at once. The summary is shown
                    // in both modes.
                    if (presenter?.isInteractiveMode() == true) {
                        presenter?.submitAnswers(link_line_view.isAllCorrect(), link_line_view.mPairList)
                    }
                    navigateSummary()
                }
            })
        }
        updateCollectState(question)
        setLastWithVideos()
        // Content is shown only after the text, images, links and collect state are all set.
        showContent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = LinkLinePresenterImpl(context, this)
        presenter?.start()
        // Hands the presenter to the base fragment after starting it.
        attachPresenter(presenter)
    }

    override fun onInvisible() {
        super.onInvisible()
        presenter?.pause()
    }

    override fun onFirstAppear() {
        presenter?.proceed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.stop()
        // Uses a safe call because the synthetic view lookup may return null once the view is
        // gone.
        rtv_question?.reset()
    }

    override fun refreshQuestion() {
        // In interactive mode this submits and advances in one step. Otherwise the first call
        // marks the view completed and submits, and a second call (mCompleted now true) advances.
        if (presenter?.isInteractiveMode() == true) {
            presenter?.submitAnswers(link_line_view.isAllCorrect(), link_line_view.mPairList)
            parent?.onNext()
        } else {
            if (link_line_view.mCompleted) {
                parent?.onNext()
            } else {
                link_line_view.markCompleted()
                presenter?.submitAnswers(link_line_view.isAllCorrect(), link_line_view.mPairList)
            }
        }
    }

    override fun getScrollView(): ObservableScrollView {
        return course_scroll_view_link_line
    }

    override fun setMode2(mode: Int) {
        link_line_view.mode = mode
    }

    override fun logQuestionId(id: String) {
        debug_id.text = id
        debug_id.visibility = View.VISIBLE
    }

    override fun onAnswerReady() {
        // Reuses the audio button's listener. If setupQuestion set no listener, the click plays
        // nothing.
        audio_iv.performClick()
    }

    override fun onStemAudioStart() {
        (audio_iv.drawable as? AnimationDrawable)?.let {
            // Loops the animation for as long as the stem audio plays.
            it.isOneShot = false
            it.start()
        }
    }

    override fun onStemAudioEnd() {
        (audio_iv.drawable as? AnimationDrawable)?.let {
            it.stop()
            // Resets to the first frame so the icon shows its idle state.
            it.selectDrawable(0)
        }
    }

    companion object {
        fun newInstance(question: NewQuestionListBean.Question, log: QLogBean?, lastQuestion: Boolean, mode: Int?): LinkLineFragment {
            val fragment = LinkLineFragment()
            val bundle = Bundle()
            bundle.putParcelable("question", question)
            bundle.putParcelable("log", log)
            bundle.putBoolean("last", lastQuestion)
            // "mode" is stored only when non-null, so a missing key marks that no mode was given.
            mode?.let { bundle.putInt("mode", it) }
            fragment.arguments = bundle
            return fragment
        }
    }
}
