/*
 * Shows one interactive video question at a time and runs its answer countdown. setData picks a
 * panel subclass from the first question's type, forwards the panel's PanelListener events to the
 * outer Callback, and adds the panel to video_contain. The countdown is a ValueAnimator that runs
 * from the stored progress down to 0. It drives video_interact_pb and keeps the milliseconds left
 * in remainTime, so stop() followed by resumeCountDown() picks up where it left off. The animator
 * listeners, the panel events and the lifecycle methods share the answered and
 * enableCountDownProgress flags, which decide whether the end of an animation means time ran out.
 */
package com.belvatia.activity.widget.video

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.belvatia.activity.data.model.course.CourseVideoBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.widget.video.base.BaseVideoInteractOptionPanelView
import com.belvatia.activity.widget.video.base.PanelListener
import com.belvatia.activity.widget.video.connectpanel.VideoInteractConnectPanel
import com.belvatia.activity.widget.video.dragfillspanel.VideoInteractDragFillsPanel
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_video_interact_option_base.view.*

class VideoOptionPanelManager @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet
) : FrameLayout(context, attributeSet) {

    // Current question panel. setData replaces it, and onDismiss or release() releases it and sets
    // it to null.
    private var panel: BaseVideoInteractOptionPanelView? = null
    private var questionWrapper: CourseVideoBean.VideoQuestionWrapper? = null
    private var question: CourseVideoBean.VideoQuestion? = null
    var callback: Callback? = null
    // Countdown animator created by startCountDown. Cancelling it fires its end listener, and what
    // that listener does depends on enableCountDownProgress and answered.
    private var animator: Animator? = null
    //是否回答过了
    private var answered = false

    // Last progress value, from 100 down to 0, reported by the animator. A countdown resumed after
    // stop() starts from this value.
    private var progressValue = 0
    // Milliseconds of countdown left, recomputed on every animation frame. For example, a 10 s
    // countdown at 4000 ms of play time leaves 6000.
    private var remainTime = 0L
    //是否需要倒计时
    private var enableCountDown = true
    //默认允许倒计时
    private var enableCountDownProgress = true

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_video_interact_option_base, this)
    }

    // The answer and countdown flags are reset before anything else, so an empty question list
    // still leaves a fresh state while callback.onNext skips ahead. Only the first question of the
    // wrapper is shown.
    fun setData(questionWrapper: CourseVideoBean.VideoQuestionWrapper) {
        answered = false
        enableCountDownProgress = true
        enableCountDown = true
        val questions = questionWrapper.questions
        if (questions.isNullOrEmpty()) {
            callback?.onNext()
            return
        }
        question = questions[0]

        this.questionWrapper = questionWrapper
        video_contain?.removeAllViews()
        // Types 1 and 5 share one panel class. For type 5 the right option index is 1 when the
        // judgement answer is true and 0 otherwise; type 1 fixes it at 0. Types not listed fall
        // back to VideoInteractUpgradePanel.
        panel = when (question?.type) {
            1 -> {
                VideoInteractOptionAndChoicePanel(context).apply {
                    this.isChoice = true
                    this.optionRightPosition = 0
                }
            }
            5 -> {
                VideoInteractOptionAndChoicePanel(context).apply {
                    val answerBoolean = question?.judgementAnswer?.answer
                    this.isChoice = false
                    this.optionRightPosition = if (answerBoolean == true) 1 else 0
                }
            }
            21 -> VideoInteractConnectPanel(context)
            3 -> VideoInteractLinePanel(context)
            16 -> VideoInteractImageChoicePanel(context)
            22 -> VideoInteractDragFillsPanel(context)
            17 -> VideoInteractDragPanel(context)
            15 -> VideoInteractTextChoicePanel(context)
            12 -> VideoInteractSpeakPanel(context, 12)
            20 -> VideoInteractSpeakPanel(context, 20)
            18 -> VideoInteractClickPanel(context)
            else -> VideoInteractUpgradePanel(context)
        }

        panel?.apply {
            setIVideoInteractPanelListener(object : PanelListener {
                override fun onRetry() {
                    callback?.onRetry()
                }

                override fun onBack() {
                    callback?.onClickBack()
                }

                // answered is set before cancelling on purpose: cancel fires onAnimationEnd, and
                // onTimeUp must then see the question as answered instead of telling the panel
                // that time ran out.
                override fun onSubmit() {
                    video_interact_pb?.visibility = View.GONE
                    answered = true
                    //暂停掉进度条动画
                    animator?.cancel()
                    enableCountDownProgress = true
                    callback?.onCountDownState(false)
                }

                // Advances first, then releases and drops the panel so that later resume or stop
                // calls no longer reach it.
                override fun onDismiss() {
                    callback?.onNext()
                    panel?.release()
                    panel = null
                }

                override fun onResetAnswer() {
                    resetAnswerViews()
                }

                override fun onNext() {
                    callback?.onNext()
                }

                override fun onAnswerSelected(question: CourseVideoBean.VideoQuestion, index: Int) {
                    callback?.onAnswerSelected(question, index)
                }

                // Restarts the countdown from the full duration, not from remainTime.
                override fun onReplay() {
                    callback?.onRetry()
                    startCountDown(false)
                }

                // The panel reports a right or wrong result through this event, and the boolean
                // goes straight to dealWithAnswerResult.
                override fun onCountDownState(state: Boolean) {
                    dealWithAnswerResult(state)
                }
            })
            this@VideoOptionPanelManager.video_contain.addView(this)
        }

        // The countdown value goes to the panel before its data. The manager starts no timer here;
        // its countdown begins on resumeCountDown or onReplay.
        panel?.setCountDown(questionWrapper.countDown)
        question?.let { q ->
            panel?.setData(q)
        }
    }

    // Drops a pending background reset so it does not run after the view has left the window.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(clearBackgroundTask)
    }

    /**
     * 隐藏答题结果动画并清除背景
     */
    private fun resetAnswerViews() {
        answer_right_svg.visibility = View.INVISIBLE
        answer_wrong_svg.visibility = View.INVISIBLE
        answer_right_svg.c()
        answer_wrong_svg.c()
        status_cl.setBackgroundResource(R.color.transparent)
    }

    // Listeners are removed before cancel so the end listener cannot call onTimeUp or the callback
    // during teardown. Clearing the callback silences this manager until a new one is set.
    fun release() {
        animator?.removeAllListeners()
        animator?.cancel()
        panel?.release()
        panel = null
        callback = null
        handler?.removeCallbacksAndMessages(this)
        RxExoAudio.singleton.reset()
    }

    //计时暂停后重启，再次开始倒计时
    fun resumeCountDown() {
        // startCountDown switches enableCountDown off for types 12 and 20 and for a missing or
        // non-positive countdown, so in those cases no timer is restarted here.
        if (enableCountDown) {
            startCountDown(true)
        }
        panel?.resume()
    }

    // With restartCountDown false, the countdown runs over the full countDown seconds from 100.
    // With true, it runs over remainTime, and it starts from the saved progressValue when stop()
    // has cleared enableCountDownProgress. For example, countDown 10 stopped at 4 s resumes from
    // about 60 over 6000 ms.
    private fun startCountDown(restartCountDown: Boolean) {
        //不需要判断时长的类型
        if (question?.type == 20 || question?.type == 12) {
            enableCountDown = false
            callback?.onCountDownState(true)
            return
        }

        if (questionWrapper == null || (questionWrapper?.countDown ?: 0).toInt() <= 0) {
            enableCountDown = false
            callback?.onCountDownState(true)
            return
        }

        // In the shown code, enableCountDownProgress is false only after stop() has interrupted a
        // countdown. Only then does the bar start from the saved value instead of from full.
        val progressValue = if (enableCountDownProgress) 100 else this.progressValue
        val finalTime = if (!restartCountDown) {
            remainTime = ((questionWrapper?.countDown ?: 0).toInt() * 1000).toLong()
            ((questionWrapper?.countDown ?: 0).toInt() * 1000).toLong()
        } else {
            remainTime
        }

        animator = questionWrapper?.run {
            ValueAnimator.ofInt(progressValue, 0).apply {
                val startCountDown = countDown

                addListener(object : AnimatorListenerAdapter() {
                    // On a resume after stop() the flag is still false at this point, so the bar
                    // is not shown again and the start is not reported twice.
                    override fun onAnimationStart(animation: Animator?) {
                        if (enableCountDownProgress) {
                            video_interact_pb?.visibility = View.VISIBLE
                            callback?.onCountDownState(true)
                        }
                    }

                    // A cancel from stop() also ends up here but is ignored, because stop() clears
                    // the flag first. A natural finish, or any other cancel, is treated as time
                    // up.
                    override fun onAnimationEnd(animation: Animator?) {
                        if (enableCountDownProgress) {
                            onTimeUp()
                            video_interact_pb?.visibility = View.GONE
                            callback?.onCountDownState(false)
                        }
                    }
                })
                // The first frame turns the flag back on, so after that any end or cancel is
                // handled normally again.
                addUpdateListener {
                    remainTime = finalTime - it.currentPlayTime
                    val value = it.animatedValue as Int
                    video_interact_pb?.progress = value
                    this@VideoOptionPanelManager.progressValue = value
                    if (!enableCountDownProgress) {
                        enableCountDownProgress = true
                    }
                }
                duration = if (restartCountDown) remainTime else finalTime
                interpolator = LinearInterpolator()
                start()
            }
        }
    }

    //倒计时完成 针对不同的类型进行处理
    private fun onTimeUp() {
        // An unanswered question gets the panel's own time-up handling; for an answered one the
        // countdown is only cancelled.
        video_interact_pb?.visibility = View.GONE
        if (!answered) {
            panel?.onTimeUp()
        } else {
            //设置不再显示进度条了
            animator?.cancel()
        }
    }

    //显示正确或者错误结果
    private fun dealWithAnswerResult(result: Boolean) {
        // A right answer marks the question answered and cancels the countdown, so the end event
        // that follows is not treated as time up. A wrong answer leaves the countdown running.
        if (result) {
            //right
            if (AppKvStore.isVoiceOn()) {
                MediaPlayer.create(context, R.raw.raw_video_answer_right).start()
            }
            answer_right_svg.visibility = View.VISIBLE
            answer_wrong_svg.visibility = View.INVISIBLE
            video_interact_pb?.visibility = View.GONE
            answer_right_svg.b()
            answered = true
            //让倒计时的动画不再显示
            animator?.cancel()
        } else {
            //wrong
            if (AppKvStore.isVoiceOn()) {
                MediaPlayer.create(context, R.raw.raw_video_answer_wrong).start()
            }
            answer_right_svg.visibility = View.INVISIBLE
            answer_wrong_svg.visibility = View.VISIBLE
            answer_wrong_svg.b()
        }
        // The background stays darkened for 2000 ms until clearBackgroundTask restores it.
        // resetAnswerViews can clear it earlier.
        status_cl.setBackgroundResource(R.color.blackTranslucent)
        postDelayed(clearBackgroundTask, 2000)
    }

    fun stop() {
        // This only acts when a countdown is in use. Clearing enableCountDownProgress before
        // cancel stops the end listener from calling onTimeUp, and it keeps progressValue and
        // remainTime for resumeCountDown.
        if (enableCountDown) {
            enableCountDownProgress = false
            animator?.cancel()
        }
        panel?.stop()
    }

    fun pause() {
        panel?.pause()
    }

    fun start() {
        panel?.start()
    }

    // onCountDownState gets true when a countdown starts or none is needed, and false when it ends
    // or an answer is submitted.
    interface Callback {
        //点击答案
        fun onAnswerSelected(question: CourseVideoBean.VideoQuestion, answerIndex: Int)

        fun onNext()

        fun onRetry()

        fun onCountDownState(countDownFinished: Boolean)

        fun onClickBack()
    }

    // Declared after init, but it is only read after construction, through postDelayed and
    // removeCallbacks.
    private val clearBackgroundTask = Runnable {
        status_cl.setBackgroundResource(R.color.transparent)
    }
}
