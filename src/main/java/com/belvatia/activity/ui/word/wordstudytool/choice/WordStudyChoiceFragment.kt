/*
 * Shows one choice exercise: a WordStudyChoicePresenterImpl created in onViewCreated reads the
 * bundled group, full word list, mode flag and callback, then calls back into the setters here to
 * fill the choice and explanation layouts. animateWordCard slides the word card overlay in from
 * above, or out sideways or upward; it binds the current word when the slide starts and plays its
 * pronunciation once the card has arrived. Choice resources and both audio sources are released in
 * onDestroyView.
 */
package com.belvatia.activity.ui.word.wordstudytool.choice

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.WordStudyToolBean
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.word.view.WordStudyChoiceExplainLayout
import com.belvatia.activity.ui.word.view.WordStudyToolChoiceLayout
import com.belvatia.activity.ui.word.view.WordStudyToolWordCardLayout
import com.belvatia.activity.ui.word.wordstudytool.listener.IWordStudyToolGroupListener

class WordStudyChoiceFragment : BaseFragment(), WordStudyChoiceView {

    private var currentWord: WordStudyToolBean.WordInfo? = null

    companion object {
        /**
         * The group, full list, mode flag and Parcelable step callback travel in the arguments
         * under the keys the presenter reads back in start.
         */
        fun newInstance(
            data: ArrayList<WordStudyToolBean.WordInfo>,
            allList: ArrayList<WordStudyToolBean.WordInfo>,
            isStudyModule: Boolean,
            listener: IWordStudyToolGroupListener
        ) = WordStudyChoiceFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList("words", data)
                putParcelableArrayList("total_word_list", allList)
                putBoolean("is_study_module", isStudyModule)
                putParcelable("listener", listener)
            }
        }
    }

    override fun provideLayout(): Int {
        return R.layout.fragment_word_study_tools_choice
    }

    private var presenter: WordStudyChoicePresenter? = null

    override fun setChoiceData(
        data: WordStudyToolBean.WordInfo,
        isStudyModule: Boolean,
        allList: ArrayList<WordStudyToolBean.WordInfo>
    ) {
        // Needs the presenter to exist, which holds when called from the presenter's start, since
        // onViewCreated assigns it first.
        val choiceLayout = requireView().findViewById<WordStudyToolChoiceLayout>(R.id.word_study_tool_choices_cl)
        choiceLayout.setData(data, presenter!!, isStudyModule, allList)
    }

    override fun setExplainData(data: WordStudyToolBean.WordInfo, isStudyModule: Boolean) {
        val explainLayout = requireView().findViewById<WordStudyChoiceExplainLayout>(R.id.word_study_tool_explain_cl)
        explainLayout.setData(data, isStudyModule)
    }

    private fun animateWordCard(fromTop: Boolean, horizontal: Boolean) {
        // Returns quietly when the view is gone, so a late call after destruction does nothing.
        val target = view?.findViewById<WordStudyToolWordCardLayout>(R.id.word_explain_contain) ?: return
        var fromXY = 0f
        var toXY = 0f
        var animType = "translationY"
        // Entering starts one screen height above and ends at rest, with x reset to 0 after any
        // sideways exit; horizontal is ignored on this path.
        if (fromTop) {
            target.x = 0f
            fromXY = -resources.displayMetrics.heightPixels.toFloat()
            toXY = 0f
        } else {
            // Leaving slides right by one screen width or up by one screen height; e.g. on a
            // 1080x2340 screen the upward exit ends at translationY -2340.
            if (horizontal) {
                fromXY = 0f
                toXY = resources.displayMetrics.widthPixels.toFloat()
                animType = "translationX"
            } else {
                fromXY = 0f
                toXY = -resources.displayMetrics.heightPixels.toFloat()
            }
        }
        val animator = ObjectAnimator.ofFloat(target, animType, fromXY, toXY)
        // Both directions take 200 ms at constant speed.
        animator.duration = 200
        animator.interpolator = LinearInterpolator()
        animator.addListener(object : AnimatorListenerAdapter() {
            // Explanation audio stops and the card is bound to currentWord before it moves, so the
            // card shows the word last given to setCurrentWord.
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                view?.findViewById<WordStudyChoiceExplainLayout>(R.id.word_study_tool_explain_cl)
                    ?.stopAudio()
                requireView().findViewById<WordStudyToolWordCardLayout>(R.id.word_explain_contain)
                    .setData(currentWord, presenter!!)
                view?.findViewById<WordStudyToolWordCardLayout>(R.id.word_explain_contain)
                    ?.visibility = View.VISIBLE
                if (fromTop) {
                    // 从上移到中间
                    view?.findViewById<WordStudyToolWordCardLayout>(R.id.word_explain_contain)
                        ?.scrollToTop()
                }
            }

            // An exit hides the card with GONE; an entry plays the pronunciation only after the
            // card has arrived.
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (!fromTop) {
                    // 移出完成，隐藏
                    view?.findViewById<WordStudyToolWordCardLayout>(R.id.word_explain_contain)
                        ?.visibility = View.GONE
                } else {
                    // 从上移到中间完成，开始播放音频
                    view?.findViewById<WordStudyToolWordCardLayout>(R.id.word_explain_contain)
                        ?.playPronunciation()
                }
            }
        })
        animator.start()
    }

    override fun animateExplain(fromTop: Boolean, horizontal: Boolean) {
        // 根据情况，将解释展示动画
        animateWordCard(fromTop, horizontal)
    }

    override fun setCurrentWord(data: WordStudyToolBean.WordInfo) {
        currentWord = data
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = WordStudyChoicePresenterImpl(context, this)
        presenter?.start()
    }

    /**
     * This and reset use requireView, so they may only run while the view exists.
     */
    override fun showErrorCount(errorCount: Int) {
        requireView().findViewById<WordStudyChoiceExplainLayout>(R.id.word_study_tool_explain_cl)
            .setErrorCount(errorCount)
    }

    override fun reset() {
        requireView().findViewById<WordStudyToolChoiceLayout>(R.id.word_study_tool_choices_cl)
            .resetChoices()
    }

    /**
     * The view is still reachable here; the choice layout is finished and both audio sources are
     * released.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<WordStudyToolChoiceLayout>(R.id.word_study_tool_choices_cl)
            ?.onFinish()
        view?.findViewById<WordStudyChoiceExplainLayout>(R.id.word_study_tool_explain_cl)
            ?.releaseAudio()
        view?.findViewById<WordStudyToolWordCardLayout>(R.id.word_explain_contain)
            ?.stopAudio()
    }
}
