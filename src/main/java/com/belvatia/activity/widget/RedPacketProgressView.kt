/*
 * Shows a five-step red packet progress strip driven entirely by setTaskInfo. The host passes a
 * list of per-step states plus lesson counts. The view writes state 1 into that same list for the
 * step whose threshold the completed count has reached, sets a hint text and redraws every step
 * icon. A step in state 1 swaps the progress panel for an "available" panel that shakes on a
 * repeating animator and reports that step through Callback. Taps on unfinished step icons report
 * a plain click. The shared animator is torn down on each setTaskInfo call and on detach.
 */
package com.belvatia.activity.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_red_packet_progress.view.*

class RedPacketProgressView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    // Receives the click events; while it is null, taps do nothing.
    var callback: Callback? = null
    // Kept so setRedPacketAvailable can put the completed count into the available-panel label.
    private var completedCount = 0
    // Per-step states, where index 0..4 is step 1..5: 0 means unfinished, 1 means ready to claim
    // and 2 means claimed. It stays null until setTaskInfo runs, so earlier taps are ignored, and
    // the listeners index up to 4, so the list needs five entries.
    private var taskInfo: ArrayList<Int>? = null

    // One animator shared across calls, so several ready steps never start several shakes; null
    // means none is built.
    private var animator: ValueAnimator? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_red_packet_progress, this)
        redPacketOne.setOnClickListener {
            val arr = taskInfo
            arr?.let {
                // Only a step still in state 0 reports a click; ready or claimed icons ignore taps
                // here.
                if (it[0] == 0) callback?.onRedPacketClick()
            }
        }
        redPacketTwo.setOnClickListener {
            val arr = taskInfo
            arr?.let {
                if (it[1] == 0) callback?.onRedPacketClick()
            }
        }
        redPacketThree.setOnClickListener {
            val arr = taskInfo
            arr?.let {
                if (it[2] == 0) callback?.onRedPacketClick()
            }
        }
        redPacketFour.setOnClickListener {
            val arr = taskInfo
            arr?.let {
                if (it[3] == 0) callback?.onRedPacketClick()
            }
        }
        redPacketFive.setOnClickListener {
            val arr = taskInfo
            arr?.let {
                if (it[4] == 0) callback?.onRedPacketClick()
            }
        }
    }

    // The passed list is kept and modified in place, so the caller sees any step promoted to state
    // 1.
    fun setTaskInfo(taskInfo: ArrayList<Int>, completedCount: Int, totalCount: Int) {
        this.completedCount = completedCount
        this.taskInfo = taskInfo

        if (completedCount == 0) {
            descTv.text = "学完任意一节内容即可领取红包哦～"
        } else if (1 <= completedCount && totalCount - 1 >= completedCount) {
            // steps unlock at 10%, 30%, 60% and all of the lessons
            val remainCount = if (completedCount >= 1 && completedCount < Math.ceil(totalCount * 0.1)) {
                // With totalCount 20 the thresholds are 2, 6 and 12: completedCount 7 falls in the
                // third bracket, marks step 3 ready and leaves 5 to go. With totalCount 3 the
                // first two thresholds are both 1, so a count of 1 skips straight to step 3.
                if (taskInfo[0] == 0) taskInfo[0] = 1
                (Math.ceil(totalCount * 0.1) - completedCount).toInt()
            } else if (completedCount >= Math.ceil(totalCount * 0.1) && completedCount < Math.ceil(totalCount * 0.3)) {
                if (taskInfo[1] == 0) taskInfo[1] = 1
                (Math.ceil(totalCount * 0.3) - completedCount).toInt()
            } else if (completedCount >= Math.ceil(totalCount * 0.3) && completedCount < Math.ceil(totalCount * 0.6)) {
                if (taskInfo[2] == 0) taskInfo[2] = 1
                (Math.ceil(totalCount * 0.6) - completedCount).toInt()
            } else if (completedCount >= Math.ceil(totalCount * 0.6) && completedCount < totalCount) {
                if (taskInfo[3] == 0) taskInfo[3] = 1
                (0 + (totalCount - completedCount))
            } else {
                0
            }
            descTv.text = "该课本共${totalCount}节，已完成${completedCount}节，再完成${remainCount}节可领取红包哦～"
        } else {
            // Every count outside 0..totalCount-1, such as completedCount at or above totalCount,
            // marks the final step ready.
            if (taskInfo[4] == 0) taskInfo[4] = 1
            descTv.text = "恭喜你，这本书已经学完啦～"
        }
        updateProgress(completedCount, totalCount)
        // Start from the progress panel with no shake, so it stays shown when no packet is in
        // state 1. Listeners go first because cancel also fires onAnimationEnd, which would start
        // it again; the next ready packet builds a new animator.
        animator?.removeAllListeners()
        animator?.cancel()
        animator = null
        redPacket.rotation = 0f
        clProgress.visibility = View.VISIBLE
        clAvailable.visibility = View.GONE
        // Walking from the last step down means the lowest ready step calls setRedPacketAvailable
        // last, so its step number is the one the available panel reports.
        for (index in taskInfo.size - 1 downTo 0) {
            when (taskInfo[index]) {
                0 -> setTaskUnFinished(index + 1)
                1 -> setRedPacketAvailable(index + 1)
                2 -> setTaskDone(index + 1)
            }
        }
    }

    // Unfinished icons get fixed dp sizes that grow toward the later steps; step numbers outside
    // 1..5 change nothing.
    private fun setTaskUnFinished(step: Int) {
        when(step) {
            1 -> setRedPacketStep(redPacketOne, 21f, 24f)
            2 -> setRedPacketStep(redPacketTwo, 21f, 24f)
            3 -> setRedPacketStep(redPacketThree, 23f, 26f)
            4 -> setRedPacketStep(redPacketFour, 25f, 29f)
            5 -> setRedPacketStep(redPacketFive, 27f, 31f)
        }
    }

    private fun setRedPacketStep(imageView: ImageView, width: Float, height: Float) {
        imageView.layoutParams.width = DimensionUtils.dpToPx(width)
        imageView.layoutParams.height = DimensionUtils.dpToPx(height)
        imageView.setImageResource(R.mipmap.ic_subject_red_packet_step)
    }

    private fun setRedPacketAvailable(step: Int) {
        clProgress.visibility = View.GONE
        clAvailable.visibility = View.VISIBLE
        if (animator == null) {
            // Values -1..1 times 30 swing the packet between -30 and 30 degrees. Four 100 ms
            // reversing passes follow a 1 s delay, and since onAnimationEnd restarts it, the delay
            // recurs, giving a burst roughly every 1.4 s.
            animator = ValueAnimator.ofFloat(-1f, 1f).apply {
                duration = 100
                interpolator = LinearInterpolator()
                repeatCount = 3
                repeatMode = ValueAnimator.REVERSE
                startDelay = 1000
                addUpdateListener {
                    val value = it.animatedValue as Float
                    // Pivots are reset each frame because the packet may not have been measured
                    // when the animator was built.
                    redPacket.pivotX = (redPacket.width / 2).toFloat()
                    redPacket.pivotY = (redPacket.height / 2).toFloat()
                    redPacket.rotation = 30 * value
                }
                addListener(object : AnimatorListenerAdapter() {
                    // A cancel leaves the packet upright instead of at a mid-swing angle.
                    override fun onAnimationCancel(animation: Animator?) {
                        redPacket.pivotX = (redPacket.width / 2).toFloat()
                        redPacket.pivotY = (redPacket.height / 2).toFloat()
                        redPacket.rotation = 0f
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        redPacket.pivotX = (redPacket.width / 2).toFloat()
                        redPacket.pivotY = (redPacket.height / 2).toFloat()
                        redPacket.rotation = 0f
                        // restart so the red packet keeps shaking
                        animation?.start()
                    }
                })
            }
        }
        animator?.start()
        availableTv.text = context.getString(R.string.subject_red_packet_step_available, completedCount)
        // The listener is replaced on each call, so only the most recent step number is reported.
        clAvailable.setOnClickListener {
            callback?.onRedPacketAvailable(step)
        }
    }

    private fun setTaskDone(step: Int) {
        when(step) {
            1 -> setRedPacketReceived(redPacketOne)
            2 -> setRedPacketReceived(redPacketTwo)
            3 -> setRedPacketReceived(redPacketThree)
            4 -> setRedPacketReceived(redPacketFour)
            5 -> setRedPacketReceived(redPacketFive)
        }
    }

    private fun setRedPacketReceived(imageView: ImageView) {
        // Wrap content lets the claimed icon take the natural size of its image instead of the
        // fixed step size.
        imageView.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        imageView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        imageView.setImageResource(R.mipmap.ic_subject_red_packet_step_got)
    }

    private fun updateProgress(completedTasks: Int, totalTasks: Int) {
        progressBar.setProgress(completedTasks.toFloat(), totalTasks.toFloat())
    }

    // Listeners are removed before cancel so the end callback cannot restart the shake on a
    // detached view.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        progressBar.cancelAnimation()
        animator?.removeAllUpdateListeners()
        animator?.removeAllListeners()
        animator?.cancel()
    }

    // Returning true claims any touch that no child handled, so it does not fall through to views
    // behind this strip.
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }

    interface Callback {
        fun onRedPacketClick()
        fun onRedPacketAvailable(step: Int)
    }
}
