/*
 * Shows a video-question loading overlay: download percentage, a cover image that shrinks as
 * progress grows, SVGA animations, and a failure panel with back and reload buttons, forwarding
 * events to a DialogCallback. Callers drive it with repeated setProgress calls, then
 * setCompleteStatus, which plays the transition animation, calls onShow and schedules onCancel one
 * second later. setLoadStatus(true) swaps to the failure panel and retryLoad swaps back and calls
 * onStart. release() should run before the view is discarded so the pending runnable and
 * animations stop.
 */
package com.belvatia.activity.widget.video

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.R
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.NetworkUtils
import com.belvatia.activity.widget.dialog.DialogCallback
import com.opensource.svgaplayer.SVGAImageView

class XXBNewVideoQuestionDownLayout(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    /**
     * Ensures the initial loading animation is stopped only on the first progress update.
     */
    private var progressStarted = false
    var listener: DialogCallback? = null
    private var hideRunnable: Runnable? = null

    private var progressWidth = 0

    init {
        LayoutInflater.from(context).inflate(com.belvatia.xxb.composition.R.layout.new_video_question_dialog, this)
        setupClickListeners()

        // Full cover width that corresponds to 0% progress.
        progressWidth = DimensionUtils.dpToPx(360f)
    }

    fun release() {
        findViewById<SVGAImageView>(R.id.new_video_question_loading_svga)?.c()
        findViewById<SVGAImageView>(R.id.new_video_question_loading_trans_svga)?.c()
        listener = null
        // Removing the pending runnable keeps onCancel from firing after release.
        findViewById<SVGAImageView>(R.id.new_video_question_loading_trans_svga)?.removeCallbacks(hideRunnable)
    }

    private fun stopLoadingAnimation() {
        findViewById<SVGAImageView>(R.id.new_video_question_loading_svga)?.b()
    }

    private fun finishLoadingAnimation() {
        findViewById<RelativeLayout>(R.id.loading_rl)?.visibility = View.GONE
        findViewById<SVGAImageView>(R.id.new_video_question_loading_svga)?.c()
        findViewById<SVGAImageView>(R.id.new_video_question_loading_trans_svga)?.visibility = View.VISIBLE
        findViewById<SVGAImageView>(R.id.new_video_question_loading_trans_svga)?.b()
        listener?.onShow()
        // Kept in a field so release() can remove it before it runs.
        hideRunnable = Runnable {
            listener?.onCancel()
        }
        findViewById<SVGAImageView>(R.id.new_video_question_loading_trans_svga)?.postDelayed(hideRunnable, 1000)
    }

    fun setProgress(progress: Float) {
        findViewById<TextView>(R.id.new_video_question_d_p_tv)?.text = "${progress.toInt()}%"
        val params = (findViewById<ImageView>(R.id.loading_progress_iv).layoutParams as? RelativeLayout.LayoutParams)?.apply {
            // Width is progressWidth × (1 − progress/100); with progressWidth 720 and progress 25
            // the cover is 540 px, and at 100 it is 0.
            width = (progressWidth - progress / 100 * progressWidth).toInt()
        }
        findViewById<ImageView>(R.id.loading_progress_iv).layoutParams = params

        if (!progressStarted) {
            stopLoadingAnimation()
            progressStarted = true
        }
    }

    fun setCompleteStatus() {
        findViewById<TextView>(R.id.new_video_question_d_p_tv)?.text = "100%"
        val params = (findViewById<ImageView>(R.id.loading_progress_iv).layoutParams as? RelativeLayout.LayoutParams)?.apply {
            // Resets the cover to full width just before the loading area is hidden.
            width = progressWidth
        }
        findViewById<ImageView>(R.id.loading_progress_iv).layoutParams = params
        finishLoadingAnimation()
    }

    /**
     * Defaults to showing the failure panel; passing false restores the loading area.
     */
    fun setLoadStatus(loadFailed: Boolean = true) {
        if (loadFailed) {
            findViewById<RelativeLayout>(R.id.loading_rl)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.loading_fail_cl)?.visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.loading_rl)?.visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.loading_fail_cl)?.visibility = View.GONE
        }
    }

    fun retryLoad() {
        setLoadStatus(false)
        listener?.onStart()
    }

    private fun setupClickListeners() {
        // 返回按钮点击事件
        findViewById<ImageView>(R.id.loading_back_iv)?.setOnClickListener {
            listener?.onClickBack()
        }

        // 重新加载按钮点击事件
        findViewById<TextView>(R.id.loading_reload_tv)?.setOnClickListener {
            // Reload does nothing without a network and then calls onDismiss, not onStart.
            if (NetworkUtils.isNetworkAvailable(context)) {
                listener?.onDismiss()
            }
        }
    }
}
