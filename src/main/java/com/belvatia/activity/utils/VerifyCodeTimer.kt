/*
 * Runs a verification-code countdown as one shared instance and posts a CodeNotification on the
 * default EventBus each second. Each notification says whether a new code may be requested and how
 * many seconds remain. reset cancels the countdown and announces that a code is available again.
 * start replaces any running countdown with one that runs from the last stored seconds.
 */
package com.belvatia.activity.utils

import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

class VerifyCodeTimer private constructor() {

    companion object {
        val instance: VerifyCodeTimer by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { VerifyCodeTimer() }
    }

    /**
     * Holds the seconds left, and each tick updates it, so start after an interruption resumes
     * from there rather than from 60.
     */
    private var seconds = 60

    private var countdownTimer: IntervalTimer? = null

    fun reset() {
        seconds = 60
        countdownTimer?.cancel()
        countdownTimer = null
        EventBus.getDefault().post(CodeNotification(true, seconds))
    }

    fun start(): IntervalTimer? {
        countdownTimer?.cancel()
        countdownTimer = null
        // The previous countdown is cancelled first, so only one timer posts notifications.
        countdownTimer = CountdownTimer(this, seconds)
        countdownTimer?.start()
        return countdownTimer
    }

    data class CodeNotification(val available: Boolean, val seconds: Int)

    class CountdownTimer(timer: VerifyCodeTimer,
                         totalTime: Int) : IntervalTimer(totalTime * 1000L, 1000) {

        /**
         * A weak reference, so the countdown does not keep the helper reachable.
         */
        private val timerRef = WeakReference(timer)

        override fun onTick(millisUntilFinished: Long) {
            // Truncates, so 59999 ms remaining reports 59.
            val seconds = (millisUntilFinished.toDouble() / 1000).toInt()
            timerRef.get()?.seconds = seconds
            EventBus.getDefault().post(CodeNotification(false, seconds))
        }

        override fun onFinish() {
            // When the countdown finishes, the stored seconds go back to 60 so the next start runs
            // the full countdown.
            timerRef.get()?.seconds = 60
            EventBus.getDefault().post(CodeNotification(true, 60))
        }
    }
}
