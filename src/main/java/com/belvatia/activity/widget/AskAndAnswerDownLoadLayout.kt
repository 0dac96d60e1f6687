/*
 * Shows a download progress panel with quit and reload actions, switches between the progress
 * group ask_loading_cl and the failure group hold_cl_01, and plays a sound when loading completes.
 * The host calls setProgress as data arrives, then setLoadComplete or setLoadStatus(false). Quit,
 * reload and the end of the sound go back out through LoadListener. subject picks the title image
 * and the sound, and 3 selects the English ones. The media player is released on detach or on
 * failure.
 */
package com.belvatia.activity.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.utils.NetworkUtils
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.ask_and_answer_down_load_dialog.view.*

class AskAndAnswerDownLoadLayout : ConstraintLayout {

    // Inflation must come before bindClickListeners, because the synthetic view accessors only
    // find children once the layout is inside this view.
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.ask_and_answer_down_load_dialog, this)
        bindClickListeners()
    }

    private var mediaPlayer: MediaPlayer? = null

    private var animator: ObjectAnimator ? = null

    var listener: LoadListener? = null

    /**
     * 科目，3 使用英语标题和提示音
     */
    var subject: Int = 3
        set(value) {
            field = value
            val backId = if (value != 3){
                R.mipmap.ask_and_answer_loading_title_01
            } else {
                R.mipmap.ask_and_answer_en_title_icon
            }

            ask_loading_title_iv.setBackgroundResource(backId)
        }

    private fun bindClickListeners() {
        val quitTv = ask_loading_quit_tv
        quitTv?.setOnClickListener {
            listener?.onQuit()
            // Quit hides the whole container here after notifying the listener, so the host does
            // not need to hide it.
            ask_loading_contain.visibility = View.GONE
        }

        val reloadTv = ask_loading_reload_tv
        reloadTv?.setOnClickListener {
            // With no network the tap is ignored and the failure group stays visible.
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return@setOnClickListener
            }
            ask_loading_cl.visibility = View.VISIBLE
            hold_cl_01.visibility = View.GONE
            listener?.onReload()
        }

        // Consuming every touch keeps the user from dragging the progress bar.
        ask_loading_progress?.setOnTouchListener(ConsumeTouchListener)
    }

    private fun releasePlayer() {
        animator?.apply {
            // Listeners are removed first so that cancel and end fire no callbacks.
            removeAllListeners()
            cancel()
            end()
        }
        mediaPlayer?.release()
    }

    private fun playCompleteSound() {
        val resId = if (subject == 3) {
            R.raw.ask_and_answer_load_complete_en
        } else {
            R.raw.ask_and_answer_load_complete
        }
        // A new player is created on each call. MediaPlayer.create can return null, and the safe
        // calls below then do nothing.
        mediaPlayer = MediaPlayer.create(context, resId)
        mediaPlayer?.start()
        mediaPlayer?.setOnCompletionListener {
            listener?.onPlaybackComplete()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releasePlayer()
    }

    fun setLoadComplete(){
        ask_loading_progress.progress = 100
        ask_loading_progress_status_tv.text = "加载完成"
        playCompleteSound()
    }

    fun setLoadStatus(loadSuccess: Boolean = true){
        // On failure the progress group is hidden, the failure group is shown and any sound is
        // released. On success only the two groups swap back.
        if (!loadSuccess){
            ask_loading_cl.visibility = View.GONE
            hold_cl_01.visibility = View.VISIBLE
            ask_loading_progress_status_tv.text = "加载失败"
            releasePlayer()
        }else{
            ask_loading_cl.visibility = View.VISIBLE
            hold_cl_01.visibility = View.GONE
        }
    }

    /**
     * 设置下载进度
     */
    fun setProgress(progress: Int) {
        // 如果之前是隐藏的，重新展示下载进度
        if (ask_loading_cl.visibility != View.VISIBLE){
            ask_loading_cl.visibility = View.VISIBLE
            hold_cl_01.visibility = View.GONE
        }
        ask_loading_progress.progress = progress
        ask_loading_progress_status_tv.text = if (progress >= 100) {
            "加载完成"
        } else {
            "加载中" + progress + "%"
        }
        // The icon travels the bar's width minus its own width in 1% steps. For example, a 500 px
        // bar and a 40 px icon give an offset of 460, so progress 50 places the icon at 460 / 100F
        // * 50 = 230 px.
        val offset = ask_loading_progress.width - ask_loading_iv.width
        ask_loading_iv.translationX = offset / 100F * progress
    }

    // One shared listener returns true for every touch, so the event never reaches the progress
    // bar.
    private object ConsumeTouchListener: OnTouchListener {

        override fun onTouch(v: View, event: MotionEvent?): Boolean = true
    }

    // Callbacks the host implements to react to the end of the completion sound, to quit and to
    // reload.
    interface LoadListener {

        /**
         * 语音播放完毕
         */
        fun onPlaybackComplete()

        /**
         * 退出加载
         */
        fun onQuit()

        /**
         * 重新加载
         */
        fun onReload()

    }
}
