/*
 * Shows either a status text with an optional icon or a countdown to a class start time, inflated
 * from view_live_class_status. setTimeGap turns the start time into seconds left against server
 * time. It then starts a main-thread coroutine that ticks once per second. setStatus, a start time
 * already past and detaching from the window each cancel that coroutine.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.utils.DateUtils
import com.belvatia.xxb.composition.R

import java.util.Date

import kotlinx.android.synthetic.main.view_live_class_status.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LiveClassStatus@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private var countDownJob: Job? = null

    init {
        inflate(context, R.layout.view_live_class_status, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The GlobalScope job is not tied to the view, so it is cancelled here to stop ticks after
        // detach.
        cancelCountDownJob()
    }

    fun setStatus(iconUrl: String?, status: String) {
        live_class_value_tv.visibility = View.VISIBLE
        live_class_countdown_ll.visibility = View.GONE
        live_class_value_tv.text = status
        if (iconUrl == null) {
            live_class_icon_iv.visibility = View.GONE
        } else {
            live_class_icon_iv.apply {
                visibility = View.VISIBLE
                XXBImageLoader.instance.displayImage(context, iconUrl, this)
            }
        }
        // Cancelling here keeps a running countdown from switching the view back to the countdown
        // layout.
        cancelCountDownJob()
    }

    fun setTimeGap(timeGap: Long) {
        // Any failure, such as one from reading server time, is swallowed and the views stay as
        // they are.
        try {
            // timeGap is in seconds since the epoch; a start 3725 s after server time leaves 3725
            // s.
            val classBeginDate =  Date(timeGap * 1000)
            val currentDate = DateUtils.getServerTime().toDate()
            val timeGapLeft:Int = ((classBeginDate.time - currentDate.time) / 1000).toInt()
            if (timeGapLeft > 0) {
                setCountDownJob(timeGapLeft)
            } else {
                cancelCountDownJob()
            }
        } catch (e: Throwable) {

        }
    }

    private fun setCountDownJob(time: Int) {
        var t = time
        cancelCountDownJob()
        var h = 0
        var m = 0
        // s starts at 1 so the loop below runs at least once.
        var s = 1
        // Counts one second down and shows the remaining hours, minutes and seconds
        fun reSet() {
            // Decrements before showing, so for 3725 s the first frame shows 01:02:04 and the last
            // shows 00:00:00.
            t--
            h = t / 3600
            m = (t - h * 3600) / 60
            s = t - h * 3600 - m * 60
            updateCountDownViews(padTimeUnit(h), padTimeUnit(m), padTimeUnit(s))
            // At zero the job cancels itself; the loop condition would also end it.
            if (h < 1 && m < 1 && s < 1) {
                cancelCountDownJob()
            }
        }
        countDownJob = GlobalScope.launch(Dispatchers.Main) {
            while (h > 0 || m > 0 || s > 0) {
                reSet()
                delay(1000 * 1L)
            }
        }
    }

    private fun updateCountDownViews(hour:String,minute: String,second: String) {
        live_class_countdown_ll.visibility = View.VISIBLE
        live_class_value_tv.visibility = View.GONE
        live_class_icon_iv.visibility = View.GONE
        live_class_countdown_hour_tv.text = hour
        live_class_countdown_minute_tv.text = minute
        live_class_countdown_second_tv.text = second
    }

    private fun cancelCountDownJob() {
        countDownJob?.let {
            // The reference is cleared only when the job was still active.
            if (it.isActive) {
                it.cancel()
                countDownJob = null
            }
        }
    }

    private fun padTimeUnit(i: Int): String {
        // Pads to two digits, so 5 becomes 05, while 10 or more, including hours over 99, stays as
        // it is.
        return if (i < 10) "0$i" else "$i"
    }

}
