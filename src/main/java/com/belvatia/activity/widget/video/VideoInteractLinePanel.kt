/*
 * A connect-the-lines question panel shown over a video: it builds left and right link items from
 * the current question, slides the line content up into view and grades the learner's links. A
 * guide image with audio is shown first, and taps or the audio ending dismiss it. A complete
 * answer scores 100 and leaves after two seconds. A wrong answer scores 0: the first miss resets
 * the board for a retry and a later miss leaves. Every exit slides the content upward and then
 * hides the views.
 */
package com.belvatia.activity.widget.video

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator

import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.widget.linklineview.ItemModelPair
import com.belvatia.activity.widget.linklineview.LinkItem
import com.belvatia.activity.widget.linklineview.LinkLineCallback
import com.belvatia.activity.widget.video.base.BaseVideoInteractOptionPanelView
import com.belvatia.xxb.composition.R

import kotlinx.android.synthetic.main.layout_video_interact_option_line.view.*

class VideoInteractLinePanel(context: Context): BaseVideoInteractOptionPanelView(context) {

    // Counts incomplete attempts. Once it is above 1, the next failed result skips the question
    // instead of resetting it.
    private var errorCount = 0

    // True from animation start to animation end. While it is set, slideLinePanel returns at once,
    // so a slide requested during the 300 ms run is dropped, not queued.
    private var animating = false

    override fun getLayoutId(): Int {
        return R.layout.layout_video_interact_option_line
    }

    override fun showGuide() {
        playGuideAnimation(R.raw.voice_video_interact_line_guide) { hideGuide() }
        line_guide_iv.visibility = View.VISIBLE
    }

    override fun hideGuide() {
        // The guide can be dismissed by the audio ending or by taps. Acting only while the image
        // is visible keeps an already hidden guide from animating again.
        if (line_guide_iv.visibility == View.VISIBLE) {
            hideWithAnimation(line_guide_iv) {
                guideFinished()
            }
        }
    }

    override fun bindListeners() {
        video_interact_back.setOnClickListener { closePanel() }
        contain_cl.setOnClickListener {
            // The first tap on the container dismisses the guide. After that, each tap toggles the
            // back button.
            when {
                line_guide_iv.visibility == View.VISIBLE -> {
                    hideGuide()
                }
                else -> {
                    video_interact_back.visibility = when {
                        video_interact_back.visibility == View.VISIBLE -> View.GONE
                        else -> View.VISIBLE
                    }
                }
            }
        }
        line_content.setOnClickListener { hideGuide() }
        // The completion paths below leave through performClick on this button, so every exit
        // resets the panel and slides it out the same way.
        line_skip.setOnClickListener {
            resetLinePanel()
            slideLinePanel(false)
        }
        video_line_view.setOnCompleteListener(object: LinkLineCallback{

            override fun onLinkCleared() {
            }

            // Both outcomes wait 2000 ms. For example, the first wrong result makes errorCount 1,
            // so the board resets and the skip button is shown. The second wrong result makes it
            // 2, and since 2 > 1 the panel skips.
            override fun onLinkChanged(completed: Boolean, itemModelPairList: List<ItemModelPair>) {
                video_line_view.markCompleted()
                setLinePanelShown(completed)
                setScore(if (completed) { 100 } else { 0 })
                if (completed) {
                    handler.postDelayed({
                        line_skip?.performClick()
                    }, 2000)
                } else {
                    errorCount++
                    handler.postDelayed({
                    if (errorCount > 1) {
                        line_skip?.performClick()
                    } else {
                        resetLinePanel()
                        video_line_view.reset()
                        line_skip.visibility = View.VISIBLE
                    }
                }, 2000)
                }
            }

        })
    }

    // Left items come first, then right ones, so the list is twice the left count. For example, 3
    // left options give 6 items, and showLinePanel turns that into 3 rows.
    private fun buildLinkLineItems(): List<LinkItem> {
        val result = mutableListOf<LinkItem>()
        currentDataInfo?.linkLineOptions?.let { bean ->
            for (index in bean.left.indices) {
                // Each left item targets its answer partner on the right, or 0 when linkLineAnswer
                // has no pair for it.
                val item = NewQuestionListBean.LinkLineData(bean.left[index].type, index, 0, resolveAnswerIndex(index + 1, currentDataInfo?.linkLineAnswer, false), bean.left[index].content)
                result.add(item)
            }

            // Right entries are read with the left indices, so right needs at least as many
            // entries as left. Each right item targets its own index.
            for (index in bean.left.indices) {
                val item = NewQuestionListBean.LinkLineData(bean.right[index].type, index, 1, index, bean.right[index].content)
                result.add(item)
            }
        }
        return result
    }

    // Answers are "left,right" pairs of 1-based positions; returns the 0-based partner of [number].
    private fun resolveAnswerIndex(number: Int, answer: List<String>?, reverse: Boolean): Int {
        // Stays 0 when the list is null or nothing matches. If several pairs match, the last one
        // wins. For example, ["1,3","2,1"] with number 1 gives 3 - 1 = 2.
        var result = 0
        answer?.let { list ->
            for (item in list) {
                val arr = item.split(",")
                // With reverse set, the match is on the right position and the left partner is
                // returned.
                if (reverse) {
                    if (arr[1] == number.toString()) {
                        result = arr[0].toInt() - 1
                    }
                } else {
                    if (arr[0] == number.toString()) {
                        result = arr[1].toInt() - 1
                    }
                }
            }
        }
        return result
    }
    private fun showLineContainer() {
        contain_cl.visibility = View.VISIBLE
    }

    private fun hideLineViews() {
        clearState()
        video_interact_back.visibility = View.GONE
        contain_cl.visibility = View.GONE
    }

    override fun showLinePanel() {
        val items = buildLinkLineItems()
        video_line_view.setData(items, items.size / 2, false, true)
        showLineContainer()
        slideLinePanel(true)
    }

    override fun hideLinePanel() {
        slideLinePanel(false)
    }

    // When slow is true, the content moves from the screen height up to 0, sliding in from below.
    // When it is false, it moves from 0 to minus the height, sliding out the top.
    private fun slideLinePanel(slow: Boolean) {
        if (animating) return
        var startY = resources.displayMetrics.heightPixels.toFloat()
        var endY = 0f
        if (slow) {
            line_content.y = startY
            prepareSlideIn()
        } else {
            endY = -resources.displayMetrics.heightPixels.toFloat()
            prepareSlideOut()
            startY = 0f
        }

        val animator = ObjectAnimator.ofFloat(line_content, "translationY", startY, endY).apply {
            duration = 300
            interpolator = LinearInterpolator()
            addListener(object: AnimatorListenerAdapter() {

                // A finished slide-out clears state and hides the container. A finished slide-in
                // reports through slideInFinished.
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    animating = false
                    if (!slow) { hideLineViews() } else { slideInFinished() }
                }

                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    animating = true
                }

            })
        }
        animator.start()
    }

    override fun getQuestionType(): Int {
        return 3
    }

    override fun onPanelShow() {

    }

    override fun onPanelHide() {

    }

    override fun release() {

    }
}
