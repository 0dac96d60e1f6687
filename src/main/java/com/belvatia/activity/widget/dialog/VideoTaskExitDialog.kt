/*
 * Exit prompt dialog with two buttons and a countdown to midnight. Callers set the button texts
 * and listeners through chained setters before showing. a() inflates the layout and starts a
 * coroutine that updates the timer view every second, and b() fills in the texts and wires the
 * clicks. In the default mode, each button reports an analytics event, dismisses, then calls the
 * caller's listener. The coroutine is cancelled when the dialog is detached from its window.
 */
package com.belvatia.activity.widget.dialog

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.TextView

import com.flyco.dialog.d.b.a_2
import com.belvatia.activity.R
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.widget.CustomCountDownTimerView

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

import org.joda.time.DateTime

/**
 * 视频任务退出提示弹窗
 */
class VideoTaskExitDialog(context: Context): a_2<VideoTaskExitDialog>(context) {

    private var message: String? = null
    /**
     * Both setLeftButton and setRightButton must be called before the dialog shows, otherwise b()
     * fails when it reads these lateinit texts.
     */
    private lateinit var leftText: String
    private lateinit var rightText: String
    private var useCustomListeners = false
    private var rightListener: View.OnClickListener? = null
    private var leftListener: View.OnClickListener? = null
    /**
     * This keeps the handle to the countdown coroutine so that onDetachedFromWindow can cancel it.
     */
    private var job: Deferred<Any>? = null

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        job?.cancel()
    }

    fun setLeftButton(left: String, listener: View.OnClickListener?): VideoTaskExitDialog {
        leftText = left
        leftListener = listener
        return this
    }

    fun setRightButton(right: String, listener: View.OnClickListener?): VideoTaskExitDialog {
        rightText = right
        rightListener = listener
        return this
    }

    override fun a(): View {
        val orientation = (b_4 as? Activity)?.requestedOrientation
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            c(0.5f)
        } else {
            c(0.5f)
        }

        val contentView = View.inflate(context, com.belvatia.xxb.composition.R.layout.dialog_video_task, null)
        // counts down the seconds left until midnight
        job = MainScope().async {
            // At 23:00, secondOfDay is 82800, so leftTime starts at 86400 - 82800 = 3600 and drops
            // by one each second until it reaches 0.
            val nowTime = DateTime.now().secondOfDay
            val totalTime = 24 * 3600
            var leftTime = totalTime - nowTime
            while (leftTime > 0) {
                contentView.findViewById<CustomCountDownTimerView>(R.id.timeView)?.setTime(leftTime)
                leftTime--
                delay(1000)
            }
        }
        return contentView
    }

    override fun b() {
        if (!message.isNullOrEmpty()) findViewById<TextView>(R.id.tv_message).text = message
        findViewById<TextView>(R.id.tv_left).text = leftText
        findViewById<TextView>(R.id.tv_right).text = rightText

        if (useCustomListeners) {
            findViewById<TextView>(R.id.tv_left).setOnClickListener(leftListener)
            findViewById<TextView>(R.id.tv_right).setOnClickListener(rightListener)
        } else {
            // The caller's listener runs after dismiss and receives a newly created View, not the
            // clicked TextView.
            findViewById<TextView>(R.id.tv_left).setOnClickListener {
                CommonRepository.instance.reportEvent("H_E_SyncExitPopHomeBtnClick")
                dismiss()
                leftListener?.onClick(View(context))
            }
            findViewById<TextView>(R.id.tv_right).setOnClickListener {
                CommonRepository.instance.reportEvent("H_E_SyncExitPopLearnBtnClick")
                dismiss()
                rightListener?.onClick(View(context))
            }
            // The exposure event is reported each time b() runs with the default listeners.
            CommonRepository.instance.reportEvent("H_E_SyncExitPopExposure")
        }
    }
}
