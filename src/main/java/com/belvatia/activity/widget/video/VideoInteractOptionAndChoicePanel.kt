/*
 * Shows an in-video question as a row of options: either lettered choices taken from
 * `getCurrentDataInfo()` or a fixed × / √ pair. Each answer is taken once, marked right or wrong
 * by the nested adapter, scored, and followed after a fixed delay by a retry, a hide or an
 * automatic skip. `showPanel` fills the adapter and slides the panel in, and `animateHide` slides
 * it out. The click handler, `showResult` and `resetOptions` share `isOptionClickable` and
 * `skipCount`, and their delayed steps run on the view's handler, which is cleared on detach. A
 * separate toggle animates the panel width between its measured full width and a collapsed width.
 */
package com.belvatia.activity.widget.video

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.widget.video.base.BaseVideoInteractOptionPanelView
import kotlinx.android.synthetic.main.layout_video_interact_option_choice.view.*
import kotlinx.android.synthetic.main.layout_video_interact_option_item.view.*

/**
 * 选择题或者AB选择题交互
 */
class VideoInteractOptionAndChoicePanel(context: Context) : BaseVideoInteractOptionPanelView(context) {

    private var rightAnswer: String? = null
    private var optionAdapter: OptionAdapter? = null
    // Vertical offset in pixels for the slide animations, set to 100dp in `initView`; the panel
    // slides up from this offset when shown and down by it when hidden.
    private var translationDistance = 0
    // Counts wrong answers; `showResult` auto-skips once it exceeds one, and nothing in this class
    // lowers it.
    private var skipCount = 0
    // Full panel width, captured after the show animation and again before each collapse, so that
    // expanding returns to the latest measured size.
    private var expandedWidth = 0
    // Blocks the expand toggle while the 400 ms width animation runs, so a second tap cannot start
    // an overlapping animator.
    private var isExpandAnimating = false
    private var widthAnimator: ValueAnimator? = null
    // False from an answer until a delayed reset, so each round accepts only one pick.
    private var isOptionClickable: Boolean = true

    //答对答错展现时间 2s
    private val delayMillis = 2000L
    private var isExpanded = true

    // True selects data-driven lettered options (question type 1); false selects the fixed × / √
    // pair (type 5).
    var isChoice = true

    // The setter forwards to the adapter only once it exists; a value set before `initView` is
    // kept in the field and passed to the adapter's constructor.
    var optionRightPosition = -1
        set(value) {
            optionAdapter?.setRightPosition(value)
            field = value
        }

    override fun getLayoutId() = com.belvatia.xxb.composition.R.layout.layout_video_interact_option_choice

    override fun getQuestionType() = if (isChoice) 1 else 5

    override fun initView() {
        val optionList = ArrayList<String>()
        // Starts empty; `showPanel` supplies the real options through `replaceData`.
        optionAdapter = OptionAdapter(optionList, rightAnswer, isChoice, optionRightPosition)
        translationDistance = DimensionUtils.dpToPx(100f)
        optionsRv.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        optionAdapter?.setOnItemClickListener { _, _, position ->
            if (!isOptionClickable) return@setOnItemClickListener
            hideGuide()
            val optionString = optionAdapter?.getItem(position)
            if (optionString == null) return@setOnItemClickListener
            val isRight: Boolean
            if (isChoice) {
                optionAdapter?.setSelectedAnswer(optionString)
                isOptionClickable = false
                // Compared by text, so in choice mode any option whose text equals `rightAnswer`
                // counts as correct.
                isRight = optionString == rightAnswer
            } else {
                isOptionClickable = false
                optionAdapter?.setSelectedPosition(position)
                // In × / √ mode the answer is judged by index, e.g. tapping √ (index 1) is right
                // when `optionRightPosition` is 1.
                isRight = position == optionRightPosition
            }
            if (!isRight) {
                skip.visibility = View.VISIBLE
            }
            // Reopens input and clears the marks after 2 s; this runs alongside the delayed step
            // scheduled by `showResult`.
            handler.postDelayed({
                isOptionClickable = true
                optionAdapter?.reset()
            }, delayMillis)
            showResult(isRight)

        }
        optionsRv.adapter = optionAdapter
        // Tapping the panel background hides the guide and toggles the back button's visibility.
        rootCl.setOnClickListener {
            hideGuide()
            if (video_interact_back.visibility == View.GONE) {
                video_interact_back.visibility = View.VISIBLE
            } else {
                video_interact_back.visibility = View.GONE
            }
        }
        video_interact_back.setOnClickListener {
            onBackClick()
        }
        // Resets the options, slides the panel out and then notifies the skip; `showResult` also
        // triggers this listener through `performClick`.
        skip.setOnClickListener {
            resetOptions(true)
            onSkipClick()
        }
        expand_rl?.setOnClickListener {
            if (isExpandAnimating) return@setOnClickListener
            hideGuide()
            if (isExpanded) {
                animateExpand(false)
            } else {
                animateExpand(true)
            }
        }
    }

    override fun showPanel() {
        if (isChoice) {
            // The guide image follows the raw option count before empty strings are filtered: 3
            // gives `icon_3`, 2 gives `icon_2`, and any other count, or null, gives `icon_4`.
            val option = if (getCurrentDataInfo()?.choiceOptions?.count() == 3) {
                com.belvatia.xxb.composition.R.mipmap.video_interact_choice_guide_icon_3
            } else if (getCurrentDataInfo()?.choiceOptions?.count() == 2) {
                com.belvatia.xxb.composition.R.mipmap.video_interact_choice_guide_icon_2
            } else {
                com.belvatia.xxb.composition.R.mipmap.video_interact_choice_guide_icon_4
            }
            guideIv.setImageResource(option)
        }
        getCurrentDataInfo()?.let {
            if (isChoice) {
                // Blank option strings are dropped, so letters and indices refer only to the
                // non-empty options.
                val previewOptionList = it.choiceOptions?.filter {
                    operator -> operator.isNotEmpty()
                }
                // `choiceAnswer` is 1-based: "2" gives index 1, the second option. Null gives 1001
                // - 1 = 1000, which lies outside any realistic range. A non-numeric string makes
                // `toInt` throw `NumberFormatException`.
                val rightIndex = (it.choiceAnswer?.toInt() ?: 1001) - 1
                val count = previewOptionList?.size ?: 0
                // data check
                if (previewOptionList.isNullOrEmpty() || count <= 0) {
                    onPanelHidden()
                    return
                }
                if (rightIndex in 0 until count) {
                    rightAnswer = previewOptionList[rightIndex]
                    optionAdapter?.replaceData(previewOptionList)
                    optionAdapter?.setRightAnswer(previewOptionList[rightIndex])
                } else {
                    optionAdapter?.replaceData(previewOptionList)
                    optionAdapter?.setRightAnswer("")
                }
                optionAdapter?.setChoice(isChoice)
            } else {
                optionAdapter?.setChoice(isChoice)
                // AB选择题只显示 × 和 √ 两个选项
                optionAdapter?.replaceData(getOptionList())
            }
        }

        // Uses the default duration; at value 0.5 the panel is half transparent and offset by half
        // of `translationDistance`.
        val animator = ValueAnimator.ofFloat(0f, 1f)

        animator.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator?) {
                onShowAnimationEnd()
                onPanelShown()

                // Read only after the panel is visible and laid out, so a real width is available
                // for the collapse and expand animations.
                expandedWidth = optionPanel?.width ?: 0

            }

            override fun onAnimationStart(animation: Animator?) {
                // Each showing starts with the skip button hidden; it appears only after a wrong
                // answer.
                skip.visibility = View.GONE
                optionPanel?.visibility = View.VISIBLE
                optionPanel?.alpha = 0f

            }
        })

        animator.addUpdateListener {
            val value = (it.animatedValue as Float)
            val translationY = (1 - value) * translationDistance
            optionPanel?.alpha = value
            optionPanel?.translationY = translationY

        }

        animator.start()

    }

    fun hidePanel() {
        animateHide()

    }

    override fun onVideoPause() {
    }

    override fun onVideoResume() {
    }

    // Acts only while the guide image is visible; once the fade ends, it notifies listeners and
    // removes the dim backdrop that `showGuide` set.
    override fun hideGuide() {
        if (guideIv.isVisible) {
            fadeOutView(guideIv) {
                onGuideHidden()
                rootCl.setBackgroundColor(Color.TRANSPARENT)
            }

        }
    }

    // Dims the background, shows the guide image, and passes `hideGuide` as the callback to
    // `playVoice` for the guide voice.
    override fun showGuide() {
        playVoice(com.belvatia.xxb.composition.R.raw.voice_video_interact_guide) {
            hideGuide()
        }
        rootCl.setBackgroundColor(
            ContextCompat.getColor(
                context,
                com.belvatia.xxb.composition.R.color.blackTranslucent
            )
        )
        guideIv.visibility = View.VISIBLE

    }

    // Mirrors the show animation: it fades out while sliding down by `translationDistance`. At the
    // end the whole view becomes GONE before `onPanelHidden` is called.
    private fun animateHide() {
        onHideStart()
        val animator = ValueAnimator.ofFloat(0f, 1f)

        animator.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator?) {

                optionPanel?.visibility = View.INVISIBLE
                this@VideoInteractOptionAndChoicePanel.visibility = View.GONE
                onPanelHidden()
            }
        })

        animator.addUpdateListener {
            val value = (it.animatedValue as Float)
            val translationY = value * translationDistance
            optionPanel?.alpha = 1 - value
            optionPanel?.translationY = translationY

        }

        animator.start()

    }

    // Reopens input and clears the adapter marks; with `hide` it also starts the hide animation.
    private fun resetOptions(hide: Boolean) {
        isOptionClickable = true
        optionAdapter?.reset()
        onOptionsReset()
        if (hide) {
            animateHide()
        }

    }

    private fun getOptionList(): ArrayList<String> {
        val optionList = ArrayList<String>()
        optionList.add("×")
        optionList.add("√")
        return optionList
    }

    // A right answer scores 100 and hides the panel after 2 s. A wrong answer scores 0: the first
    // one only clears the marks for a retry, and later ones click skip, which resets, hides and
    // calls `onSkipClick`.
    private fun showResult(isRight: Boolean) {
        onAnswerResult(isRight)
        reportScore(if (isRight) 100 else 0)
        if (isRight) {
            handler.postDelayed({
                resetOptions(true)
            }, delayMillis)
        } else {

            skipCount++
            if (skipCount > 1) {
                handler.postDelayed({
                    skip?.performClick()
                }, delayMillis)

            } else {
                handler.postDelayed({
                    resetOptions(false)
                }, delayMillis)
            }

        }

    }

    // Drops pending delayed resets and skips so they cannot run after the view leaves the window.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeCallbacksAndMessages(null)
    }

    // Stops a running width animation; the show and hide animators are local and are not cancelled
    // here.
    override fun release() {
        widthAnimator?.cancel()
    }

    // The collapsed width is 37dp plus the icon width. For example, with a 40 px icon at density 2
    // it is 74 + 40 = 114 px, and collapsing from 600 px animates 600 to 114 over 400 ms.
    private fun animateExpand(expand: Boolean) {
        if (isExpanded) {
            expandedWidth =
                optionPanel?.width ?: 0
        }
        isExpanded = expand
        val expandIconWidth = expand_iv?.width ?: 0
        val startWidth =
            if (expand) DimensionUtils.dpToPx(37f) + expandIconWidth else expandedWidth
        val endWidth =
            if (expand) expandedWidth else DimensionUtils.dpToPx(37f) + expandIconWidth
        widthAnimator = ValueAnimator.ofInt(startWidth, endWidth)
        val duration = 400L
        widthAnimator?.duration = duration
        // Each frame writes the width into the layout params and reassigns them, which requests a
        // relayout.
        widthAnimator?.addUpdateListener { animation ->
            val layoutParams = optionPanel.layoutParams
            layoutParams.width = animation.animatedValue as Int
            optionPanel.layoutParams = layoutParams
        }
        isExpandAnimating = true
        widthAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                isExpandAnimating = false
                val resId: Int
                if (!expand) {
                    resId =
                            com.belvatia.xxb.composition.R.mipmap.video_expand_icon
                    expand_line?.visibility = View.GONE
                } else {
                    resId =
                            com.belvatia.xxb.composition.R.mipmap.video_pack_up_icon
                    val layoutParams =
                        optionPanel.layoutParams
                    // After expanding, the width returns to WRAP_CONTENT so the panel can resize
                    // with its content instead of keeping a fixed pixel width.
                    layoutParams.width =
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    optionPanel.layoutParams = layoutParams
                    expand_line?.visibility = View.VISIBLE

                }
                expand_iv?.setBackgroundResource(resId)
            }

            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                // The collapse icon and divider appear as soon as expanding starts; when
                // collapsing they change only at the end.
                if (expand) {
                    expand_iv?.setBackgroundResource(com.belvatia.xxb.composition.R.mipmap.video_pack_up_icon)
                    expand_line?.visibility = View.VISIBLE
                }
            }
        })
        widthAnimator?.start()
    }

    // Renders the options with the panel's two modes: lettered text with a mark on the selected
    // choice, or × / √ icons with the selected one replaced by a right or wrong mark.
    class OptionAdapter(
        optionList: List<String>,
        private var rightAnswer: String?,
        private var isChoice: Boolean,
        private var rightPosition: Int
    ) : BaseQuickAdapter<String, BaseViewHolder>(com.belvatia.xxb.composition.R.layout.layout_video_interact_option_item, optionList) {

        private var selectedAnswer: String? = null

        private var selectedPosition: Int = -1

        fun setRightAnswer(answer: String) {
            rightAnswer = answer
        }

        fun setSelectedAnswer(answer: String?) {
            selectedAnswer = answer
            notifyDataSetChanged()
        }

        fun setChoice(choice: Boolean) {
            isChoice = choice
        }

        fun setRightPosition(position: Int) {
            rightPosition = position
        }

        fun setSelectedPosition(position: Int) {
            selectedPosition = position
            notifyDataSetChanged()
        }

        override fun convert(helper: BaseViewHolder, item: String?) {
            val view = helper.itemView
            if (isChoice) {
                // Letters come from the item position: 0 gives "A" and 2 gives "C".
                view.optionTv.text = ('A' + helper.adapterPosition).toString()
                // Only the selected item gets a right or wrong mark; every other item hides its
                // mark and gets the normal background.
                if (selectedAnswer != null) {
                    if (selectedAnswer == item) {

                        val option = if (selectedAnswer == rightAnswer) {
                            com.belvatia.xxb.composition.R.mipmap.ic_video_interact_option_right
                        } else {
                            com.belvatia.xxb.composition.R.mipmap.ic_video_interact_option_wrong
                        }

                        view.status.setImageResource(option)
                        view.status.visibility = View.VISIBLE
                    } else {
                        view.status.visibility = View.GONE
                        view.optionTv.setBackgroundResource(com.belvatia.xxb.composition.R.drawable.bg_video_interact_option_normal)
                    }
                } else {
                    view.status.visibility = View.GONE
                }
            } else {
                // In × / √ mode the letter text is hidden and each item shows an icon from
                // `getOptionIcon` until a pick is made.
                val optionRightRes =
                    com.belvatia.xxb.composition.R.mipmap.ic_video_interact_option_right
                view.optionTv.visibility = View.GONE

                if (selectedPosition >= 0) {
                    if (helper.adapterPosition == selectedPosition) {
                        // For example, `selectedPosition` 0 with `rightPosition` 1 puts the wrong
                        // mark on ×, while √ keeps its idle icon.
                        val option = if (selectedPosition == rightPosition) {
                            optionRightRes
                        } else {
                            com.belvatia.xxb.composition.R.mipmap.ic_video_interact_option_wrong
                        }

                        view.status.setImageResource(option)
                        view.status.visibility = View.VISIBLE
                    } else {
                        view.status.visibility = View.VISIBLE
                        view.status.setImageResource(getOptionIcon(helper.adapterPosition))
                    }
                } else {
                    view.status.visibility = View.VISIBLE
                    view.status.setImageResource(getOptionIcon(helper.adapterPosition))
                }


            }

        }

        /**
         * Clears both selection modes; each setter refreshes the whole list.
         */
        fun reset() {
            setSelectedAnswer(null)
            setSelectedPosition(-1)
        }

        /**
         * Position 0 gets the × idle icon and every other position gets the √ idle icon, matching
         * the order from `getOptionList`.
         */
        private fun getOptionIcon(position: Int): Int =
            if (position == 0) {
                com.belvatia.xxb.composition.R.mipmap.video_interact_option_err_nor
            } else {
                com.belvatia.xxb.composition.R.mipmap.video_interact_option_right_nor
            }

    }

}
