/*
 * Shows one spoken-practice question and lets the user record it, with a SpeakingSinglePresenter
 * doing the work. Recorder events and next-button clicks are forwarded to the presenter. The
 * presenter drives the screen back through the SpeakingSingleView methods, chiefly showQuestion
 * and showScore. The presenter exists only from onViewCreated until the view is destroyed, so
 * every call to it is null-safe. An ItemCallback may arrive before or after that point: it is
 * stored and attached as soon as a presenter exists.
 */
package com.belvatia.activity.ui.speaking.single

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.view.View
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.extensions.hasAllPermissions
import com.belvatia.activity.extensions.requestPermissionsInFragment
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.ItemCallback
import com.belvatia.activity.ui.base.StateMarker
import com.belvatia.activity.utils.OperatorSoundUtils
import com.belvatia.activity.utils.ScrollVisibilityHelper
import com.belvatia.activity.utils.SyncTimeHelper
import com.belvatia.activity.widget.ObservableScrollView
import com.belvatia.activity.widget.voicewave.SpeakRecorder
import com.belvatia.activity.widget.voicewave.util.RecordResult
import com.belvatia.xxb.composition.R
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_speaking_single.*

class SpeakingSingleFragment : BaseFragment(), SpeakingSingleView, StateMarker {

    // Kept so that setCallback can run before the view exists; onViewCreated attaches it to the
    // presenter it creates.
    private var callback: ItemCallback? = null

    // Null until onViewCreated, so calls made earlier through ?. do nothing.
    private var presenter: SpeakingSinglePresenter? = null

    companion object {

        /**
         * Stores the list, the from value and the evaluation flag in the arguments bundle under
         * the keys "questions", "from" and "enableEvaluate".
         */
        fun newInstance(questions: ArrayList<NewQuestionListBean.Question>, from: Int, enableEvaluate: Boolean): SpeakingSingleFragment {
            return SpeakingSingleFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("questions", questions)
                    putInt("from", from)
                    putBoolean("enableEvaluate", enableEvaluate)
                }
            }
        }
    }

    // Built lazily and cleared in onDestroyView, so a recreated view gets an animator bound to its
    // own image.
    private var congratulationAnimator: ObjectAnimator? = null

    // Posted 300 ms after the animation ends; the safe call skips the change when congratulation
    // resolves to null.
    private val hideCongratulationTask = Runnable {
        congratulation?.visibility = View.INVISIBLE
    }

    // Exposes the recorder by its view id so the presenter can tell which widget it drives.
    override fun getSpeakerId(): Int {
        return speaker.id
    }

    override fun provideLayout(): Int {
        return R.layout.fragment_speaking_single
    }

    // The recorder widget shows the score through its wave state.
    override fun showScore(score: Int) {
        speaker.setWaveState(score)
    }

    // Writes only on a change, so repeated calls with the same value leave the view untouched.
    override fun setFeedbackVisibility(visibility: Int) {
        if (feedback.visibility != visibility) {
            feedback.visibility = visibility
        }
    }

    override fun setNextButtonText(text: String) {
        nextBtn.setText(text)
    }

    private fun disableNextButton() {
        nextBtn.setStatus(false)
    }

    private fun enableNextButton() {
        nextBtn.setStatus(true)
    }

    fun retry() {
        presenter?.restart()
    }

    // Runs only when the context is a BaseActivity; it asks for recording and storage together
    // with a rationale that includes the app label, and it shows a toast through the activity on
    // denial.
    private fun requestPermissions() {
        (context as? BaseActivity)?.let { activity ->
            this.requestPermissionsInFragment(
                listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                "为了您更好的学习体验，${AppLike.instance.appLabel}\"口语练习\"需要申请设备的\"录音\"和\"存储\"权限，以录制您的口语音频并进行评测打分。",
                grantedCallback = {
                },
                deniedCallback = {
                    activity.toast("未获取相应权限，无法做题")
                })
        }
    }

    // Stops the presenter, releases the speaker and drops the listeners, any pending hide task and
    // the animator bound to this view, so that nothing touches views after they are gone.
    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.stop()
        speaker?.destroy()
        nextBtn?.setDisableClickListener(null)
        nextBtn?.setOnClickListener(null)
        congratulation?.removeCallbacks(hideCongratulationTask)
        congratulationAnimator = null
    }

    override fun onFirstAppear() {
        presenter?.onFirstAppear()
    }

    // On becoming invisible, resets the recorder and pauses the presenter.
    override fun onInvisible() {
        super.onInvisible()
        speaker?.reset()
        presenter?.pause()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so each resume-to-pause span is recorded under the same code 5 and
        // one analytics page.
        SyncTimeHelper.singleton.stopRecording(5)
        MobclickAgent.onPageEnd("SpeakingPractice")
    }

    override fun onResume() {
        super.onResume()
        SyncTimeHelper.singleton.startRecording(5)
        MobclickAgent.onPageStart("SpeakingPractice")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? BaseActivity)?.let {
            // The scroll view comes from the activity's layout, looked up with the activity
            // module's R, and its scrolling drives the activity shadow's visibility.
            val scrollView = it.findViewById<ObservableScrollView>(com.belvatia.activity.R.id.sv_root_speak)
            ScrollVisibilityHelper.bindScrollListener(it.getShadow(), scrollView)
        }
        // A tap while the button is disabled only shows a toast; a tap while it is enabled submits
        // the answer.
        nextBtn.setDisableClickListener(View.OnClickListener {
            toast("请完成答题哦～")
        })
        nextBtn.setOnClickListener {
            presenter?.submitAnswer()
        }
        // The recorder reports its lifecycle here and each event is passed to a presenter method.
        speaker.callback = object : SpeakRecorder.RecordCallback {
            override fun onRecordStart() {
                presenter?.pause()
            }

            override fun onRecordStop() {
                presenter?.onRecordStart()
            }

            // Blocks recording when there is no context or the permissions are still missing
            override fun shouldIntercept(): Boolean {
                context?.let {
                    // Missing permissions trigger a request and return true; a null context
                    // returns true through the elvis. Only a present context with both permissions
                    // returns false.
                    if (!hasAllPermissions(it, listOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                        requestPermissions()
                        return true
                    }
                } ?: return true
                return false
            }

            override fun onRecordTimeout() {
                presenter?.playAudio()
            }

            override fun onPrepare() {
                presenter?.onRecordStop()
            }

            override fun onRecordingChanged(speaking: Boolean) {

            }

            override fun onResult(result: RecordResult) {
                // The score is submitted before onSpeechComplete, whose callback enables next only
                // when completed, then shows the score, plays the sound and shows the image.
                presenter?.submitScore(result.score)
                presenter?.onSpeechComplete(result.score) { completed, score, soundId, imageRes ->
                    if (completed) {
                        enableNextButton()
                    }
                    showScore(score)
                    OperatorSoundUtils.instance.playSound(soundId)
                    showCongratulationImage(imageRes)
                }
            }
        }
        feedback.setOnClickListener(TrackingClickListener)
        // The presenter is created after all listeners are wired and then started, and only then
        // does it get any callback stored earlier.
        presenter = SpeakingSinglePresenterImpl(context, this)
        presenter?.start()
        callback?.let {
            presenter?.attachCallback(it)
        }
    }

    override fun startRecording() {
        speaker.setIdleState()
    }

    override fun stopRecording() {
        speaker.setStoppingState()
    }

    override fun pauseRecording() {
        speaker.startRecording()
    }

    override fun resumeRecording() {
        speaker.stopRecording()
    }

    private fun showCongratulationImage(imageRes: Int) {
        // -1 means no image, so nothing is set or animated.
        if (imageRes == -1) {
            return
        }
        congratulation.setImageResource(imageRes)
        playCongratulationAnimation()
    }

    private fun playCongratulationAnimation() {
        val x = PropertyValuesHolder.ofFloat("scaleX", 0.8F, 1.2F, 1F)
        val y = PropertyValuesHolder.ofFloat("scaleY", 0.8F, 1.2F, 1F)
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0.6F, 1F)
        // The animator is built once for each view and reused, so these property values only take
        // effect on its first build. The image scales 0.8 → 1.2 → 1 and fades 0.6 → 1 over
        // 500 ms, then hides 300 ms after the animation ends.
        if (congratulationAnimator == null) {
            congratulationAnimator = ObjectAnimator.ofPropertyValuesHolder(congratulation, x, y, alpha)
            congratulationAnimator?.duration = 500L
            congratulationAnimator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    congratulation?.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator?) {
                    congratulation?.postDelayed(hideCongratulationTask, 300)
                }
            })
        }
        // Each call replays the animation from its start, showing the image again.
        congratulationAnimator?.start()
    }

    override fun showQuestion(question: NewQuestionListBean.Question, score: Int, evaluateMode: Int) {
        val item = question.stem
        aftv_word.text = item
        tv_translate.text = question.translate
        // Cancelled before the empty check, so a recording from the previous question never
        // carries over. An empty stem still shows its text but leaves the recorder setup and
        // button state as they were.
        speaker.cancelRecording()
        if (item.isEmpty()) {
            return
        }
        context?.let {
            // These three settings are applied only while a context exists; setContent below runs
            // regardless.
            speaker.setRecordType(1)
            speaker.setRecordId(question.qid.toLong())
            speaker.setEvaluateMode(evaluateMode)
        }
        speaker.setContent("en_us", "read_sentence", item)
        // -1 marks an unanswered question: next stays disabled until a completed result. Otherwise
        // the stored score is restored on the recorder and sent to the presenter again, e.g. a
        // score of 80 enables next at once.
        if (score == -1) {
            disableNextButton()
        } else {
            enableNextButton()
            speaker.setScore(score)
            presenter?.submitScore(score)
        }
        // The question id label is visible only in debug mode and removed from layout otherwise.
        if (AppKvStore.isDebugMode()) {
            questionIdTv.text = "题目ID：${question.qid}"
            questionIdTv.visibility = View.VISIBLE
        } else {
            questionIdTv.visibility = View.GONE
        }
    }

    fun setCallback(callback: ItemCallback) {
        // Stored for a later onViewCreated and attached at once if a presenter already exists.
        this.callback = callback
        presenter?.attachCallback(callback)
    }
}
