package com.belvatia.activity.utils

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import java.lang.ref.WeakReference

/**
 * 基于 Handler 的计时器，可暂停、恢复和取消
 */
abstract class IntervalTimer
/**
 * @param millisInFuture    The number of milliseconds in the future from the call to [start]
 *   until the countdown is done and [onFinish] is called.
 * @param interval          The interval along the way to receive
 *   [onTick] callbacks.
 */
(private var millisInFuture: Long, private val interval: Long) {
    var isCancelled: Boolean = false
        private set
    var isPaused: Boolean = false
        private set
    private var remainingMillis: Long = 0
    private var finishTime: Long = 0

    private val timerHandler: TimerHandler

    // With interval ≥ 1000 ms, 15 ms is added here and another 15 in startTimer, so start() with
    // 60000 ends at now + 60030.
    init {
        if (interval >= 1000) {
            this.millisInFuture += 15
        }
        timerHandler = TimerHandler(this)
    }

    @Synchronized
    fun pause() {
        if (isCancelled) {
            return
        }
        isPaused = true
        // If called before any start, finishTime is 0, the result is negative, and resume clears
        // the pause without scheduling.
        remainingMillis = finishTime - SystemClock.elapsedRealtime()
        timerHandler.removeMessages(TICK_MESSAGE)
    }

    @Synchronized
    fun resume() {
        if (isCancelled || !isPaused) {
            return
        }
        isPaused = false
        // startTimer adds 15 ms again when interval ≥ 1000.
        startTimer(remainingMillis)
    }

    @Synchronized
    fun start() {
        startTimer(millisInFuture)
    }

    @Synchronized
    fun cancel() {
        isCancelled = true
        timerHandler.removeMessages(TICK_MESSAGE)
    }

    // A duration ≤ 0 schedules nothing and never calls onFinish. The first tick is sent at once,
    // so onTick fires right after start.
    @Synchronized
    fun startTimer(millisInFuture: Long): IntervalTimer {
        isCancelled = false
        if (millisInFuture <= 0) {
            return this
        }
        val future =
            if (interval >= 1000) {
                millisInFuture + 15
            } else {
                millisInFuture
            }

        this.finishTime = SystemClock.elapsedRealtime() + future
        timerHandler.sendMessage(timerHandler.obtainMessage(TICK_MESSAGE))
        return this
    }

    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    abstract fun onTick(millisUntilFinished: Long)

    /**
     * Callback fired when the time is up.
     */
    abstract fun onFinish()

    // Handler() binds to the creating thread's Looper, so create the timer on a Looper thread;
    // callbacks run there.
    @SuppressLint("HandlerLeak")
    class TimerHandler
        (timer: IntervalTimer) : Handler() {
        // A weak reference keeps queued messages from holding the timer; once it is collected,
        // ticks stop.
        private val timerRef: WeakReference<IntervalTimer> = WeakReference(timer)

        override fun handleMessage(msg: Message) {
            val timer = timerRef.get() ?: return
            // Locks the same monitor as the @Synchronized methods, so pause and cancel cannot
            // interleave with a tick.
            synchronized(timer) {
                if (timer.isCancelled || timer.isPaused) {
                    return
                }

                val millisLeft = timer.finishTime - SystemClock.elapsedRealtime()

                if (millisLeft <= 0) {
                    // No further message is sent, so onFinish runs once.
                    timer.onFinish()
                } else {
                    val lastTickStart = SystemClock.elapsedRealtime()
                    timer.onTick(millisLeft)

                    // take into account user's onTick taking time to execute
                    var delay = lastTickStart + timer.interval - SystemClock.elapsedRealtime()

                    // Skips whole missed intervals: interval 1000 with onTick taking 2500 ms gives
                    // -1500 → 500. Interval must be positive or this loop never ends.
                    while (delay < 0) {
                        delay += timer.interval
                    }
                    sendMessageDelayed(obtainMessage(TICK_MESSAGE), delay)
                }
            }
        }

    }

    companion object {
        private val TICK_MESSAGE = 1
    }

}
