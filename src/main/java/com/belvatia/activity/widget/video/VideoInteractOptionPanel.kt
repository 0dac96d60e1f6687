/*
 * Shows one interactive question's answer options in a horizontal list, checks a tapped option and
 * reports back through ActionCallback. A tap locks further taps, marks the chosen item through
 * OptionAdapter and animates a right or wrong status badge; 1500 ms later the lock lifts and
 * finishRound fades the badge out. Only a right answer, or a tap on skip, slides the panel away,
 * sets it GONE and calls onPanelHidden. A spoken guide with a dimmed overlay plays the first time,
 * and the shown flag is stored in AppKvStore. Detaching stops audio and drops every pending
 * delayed step.
 */
package com.belvatia.activity.widget.video

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.OperatorSoundUtils
import com.belvatia.xxb.composition.R
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.layout_video_interact.view.*
import kotlinx.android.synthetic.main.layout_video_interact_option_item.view.*

class VideoInteractOptionPanel @JvmOverloads constructor(context: Context, attrs: AttributeSet)
    : FrameLayout(context, attrs) {

    // onSkipped runs as soon as the skip tap starts the hide animation, so it comes before
    // onPanelHidden, which only fires once that animation ends.
    interface ActionCallback {
        fun onPanelHidden()
        fun onSkipped()
    }

    // This is 100 dp in pixels, the furthest downward offset hideOptionPanel moves the panel by.
    private val slideDistance = DimensionUtils.dpToPx(100f)

    private var correctAnswer: String? = null

    // The adapter keeps the answer value it is given here and compares selections against that
    // copy, not against later changes to this field.
    private val optionAdapter = OptionAdapter(mutableListOf(), correctAnswer)

    // While false, option taps are ignored; it is set false on a tap and back to true after
    // feedbackDelay or in finishRound.
    private var canAnswer = true
    private val feedbackDelay = 1500L
    var actionCallback: ActionCallback? = null
    // This is read once at construction, so the guide decision is fixed for this panel's lifetime.
    private val guideShown = AppKvStore.isVideoInteractGuideShown()
    private var guideDisposable: Disposable? = null

    init {
        // The layout must be inflated first because every synthetic view reference below looks up
        // a child of it.
        LayoutInflater.from(context).inflate(R.layout.layout_video_interact, this)

        if (!guideShown) {
            showGuide()
        }

        optionsRv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // The guide is dismissed on any accepted tap, even before the selected item is known to be
        // valid.
        optionAdapter.setOnItemClickListener { adapter, view, position ->
            if(canAnswer.not()) return@setOnItemClickListener
            hideGuide()
            val selected = optionAdapter.getItem(position)
            if (selected == null) return@setOnItemClickListener
            optionAdapter.setSelectedAnswer(selected)
            val isRight = selected == correctAnswer

            // For example, a tap at time 0 posts two 1500 ms steps, this unlock and the
            // finishRound call from showAnswerResult, so both land together.
            canAnswer = false
            if (!isRight) {
                // Skip is only offered after a wrong answer; the panel stays open after a wrong
                // answer until skip is pressed.
                skip.visibility = View.VISIBLE
            }
            handler.postDelayed({
                canAnswer = true
                optionAdapter.clearSelection()
            }, feedbackDelay)

            showAnswerResult(isRight)
        }
        optionsRv.adapter = optionAdapter

        // Skipping is treated as a right answer so that finishRound also runs the hide animation.
        skip.setOnClickListener {
            finishRound(true)
            actionCallback?.onSkipped()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        guideDisposable?.dispose()
        RxExoAudio.singleton.reset()
        // Passing null removes every callback posted on this view's handler, so no delayed
        // finishRound or unlock runs after detach.
        handler.removeCallbacksAndMessages(null)
    }

    // The guide audio is stopped on every call, but the overlay is only reset while the guide
    // image is still visible, so repeated calls are harmless.
    private fun hideGuide() {
        RxExoAudio.singleton.stop()
        if (guideIv.visibility == View.VISIBLE) {
            guideIv.visibility = View.INVISIBLE
            rootCl.setBackgroundColor(Color.TRANSPARENT)
            rootCl.setOnClickListener(null)
        }
    }

    // Audio results and errors are both ignored; the subscription is kept only so detach can
    // dispose it.
    private fun showGuide() {
        guideDisposable = RxExoAudio.singleton.play(AudioConfig.fromRawRes(R.raw.voice_video_interact_guide))
            .subscribe({ }, { })

        rootCl.setOnClickListener { hideGuide() }
        rootCl.setBackgroundColor(ContextCompat.getColor(context, R.color.blackTranslucent))
        guideIv.visibility = View.VISIBLE
        // The flag is stored as soon as the guide starts, not when it is dismissed.
        AppKvStore.setVideoInteractGuide(true)
    }

    // This uses the default animator duration and runs the badge from full size and opacity down
    // to zero, mirroring showAnswerResult.
    private fun fadeOutAnswerStatus() {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener { it ->
            val percent = 1 - it.animatedValue as Float
            answerStatusLl?.run {
                alpha = percent
                scaleX = percent
                scaleY = percent
            }
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                answerStatusLl?.visibility = View.INVISIBLE
            }

            override fun onAnimationStart(animation: Animator?) {
                // Clearing here as well as in the click handler's delayed step means the item
                // marks go whichever runs first.
                optionAdapter.clearSelection()
            }
        })
        animator.start()
    }

    // Progress drives both values, so at 0.5 the panel is half transparent and 50 dp down; at the
    // end the whole view becomes GONE before the callback.
    private fun hideOptionPanel() {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener { it ->
            val progress = it.animatedValue as Float
            val offset = slideDistance * progress
            optionPanel?.alpha = 1 - progress
            optionPanel?.translationY = offset
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                optionPanel?.visibility = View.INVISIBLE
                visibility = View.GONE
                actionCallback?.onPanelHidden()
            }
        })
        animator.start()
    }

    // The sound, icon and text are set before the grow-in animation, so the badge appears already
    // filled in.
    private fun showAnswerResult(isRight: Boolean) {
        if (isRight) {
            OperatorSoundUtils.instance.playSound(OperatorSoundUtils.continuousRightSoundId)
            answerStatusIv.setImageResource(R.mipmap.ic_video_interact_answer_right)
            answerStatusTv.text = "太棒啦！回答正确！"
        } else {
            OperatorSoundUtils.instance.playSound(OperatorSoundUtils.continuousWrongSoundId)
            answerStatusIv.setImageResource(R.mipmap.ic_video_interact_answer_wrong)
            answerStatusTv.text = "答错了，要加油哦！"
        }
        val animator = ValueAnimator.ofFloat(0f, 1f)
        animator.addUpdateListener { it ->
            val percent = it.animatedValue as Float
            answerStatusLl?.run {
                alpha = percent
                scaleX = percent
                scaleY = percent
            }
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                answerStatusLl?.visibility = View.VISIBLE
                // Alpha is reset to 0 at start so the badge does not flash at its previous opacity
                // before the first update.
                answerStatusLl?.alpha = 0f
            }
        })
        animator.start()

        if (isRight) {
            handler.postDelayed({
                finishRound(true)
            }, feedbackDelay)
        } else {
            handler.postDelayed({
                finishRound(false)
            }, feedbackDelay)
        }
    }

    // This is public and also called from skip; a wrong result only fades the badge and leaves the
    // panel up for another try.
    fun finishRound(isRight: Boolean) {
        canAnswer = true

        fadeOutAnswerStatus()

        if (isRight) {
            hideOptionPanel()
        }
    }

    // Items are compared as strings, so two options with identical text would both show as
    // selected.
    class OptionAdapter(list: MutableList<String>, private val correctAnswer: String?)
        : BaseQuickAdapter<String, BaseViewHolder>(R.layout.layout_video_interact_option_item, list) {

        private var selectedAnswer: String? = null

        fun setSelectedAnswer(selected: String?) {
            selectedAnswer = selected
            // A full refresh is needed because the previously selected item must also be rebound
            // to lose its mark.
            notifyDataSetChanged()
        }

        override fun convert(helper: BaseViewHolder, item: String?) {
            with(helper.itemView) {
                // Options are labelled A, B, C, ... by position
                optionTv.text = ('A'.toInt() + helper.adapterPosition).toChar().toString()
                val selected = selectedAnswer
                // With no selection the status icon is hidden but the option background is left as
                // it was.
                if (selected == null) {
                    status.visibility = View.GONE
                    return
                }

                if (selected != item) {
                    status.visibility = View.GONE
                    optionTv.setBackgroundResource(R.drawable.bg_video_interact_option_normal)
                    return
                }

                // Only the chosen item gets an icon, right or wrong depending on whether the
                // selection matches the adapter's answer.
                val resId = if (selectedAnswer == correctAnswer) {
                    R.mipmap.ic_video_interact_option_right
                } else {
                    R.mipmap.ic_video_interact_option_wrong
                }

                status.setImageResource(resId)

                status.visibility = View.VISIBLE

            }
        }

        fun clearSelection() {
            setSelectedAnswer(null)
        }
    }
}
