/*
 * Runs the dictation screen for a single word: the user handwrites the word under its pinyin, and
 * one button first submits the writing and then moves on. The presenter is created and started in
 * onViewCreated, where it reads the word from the fragment arguments. onFirstAppear then asks it
 * to show the question, and the presenter calls back into showWord, showResult, reportResult and
 * resetStage. The parent fragment does the work of moving between words, pausing and sharing.
 * Every call to the parent goes through a safe cast, so it does nothing if the parent is some
 * other type.
 */
package com.belvatia.activity.ui.dictation.stage.single

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.belvatia.activity.R
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.dictation.stage.wrapper.DictationWrapperFragment
import com.belvatia.activity.ui.dictation.stage.wrapper.DictationWrapperLifecycle
import com.belvatia.activity.utils.ImageUtils
import com.belvatia.activity.utils.OperatorSoundUtils
import com.belvatia.activity.widget.HandWritingView
import com.belvatia.activity.widget.XXBButton
import com.belvatia.xxb.composition.R as CompositionR
import kotlinx.android.synthetic.main.fragment_dictation_single.*

class DictationSingleFragment : BaseFragment(), DictationSingleView {

    // Time of the last accepted control click, used to debounce it; 0 means no click has been
    // accepted yet.
    private var lastClickTime = 0L
    // Stays null until onViewCreated, so the presenter?. calls made before then do nothing.
    private var presenter: DictationSinglePresenter? = null

    override fun provideLayout(): Int = CompositionR.layout.fragment_dictation_single

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.stop()
    }

    override fun onFirstAppear() {
        // This needs presenter to have been created and started in onViewCreated; if this runs
        // earlier, no question is shown.
        presenter?.showQuestion()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageButton>(R.id.ib_clear).setOnClickListener {
            OperatorSoundUtils.instance.playSound(OperatorSoundUtils.cancelSoundId)
            // hwv_stage comes from the synthetic layout import and may be null, so the clear is
            // skipped in that case.
            hwv_stage?.clear()
        }
        // Checking the box resumes the parent and unchecking it pauses the parent; the sound plays
        // in both cases.
        view.findViewById<CheckBox>(R.id.cb_voice).setOnCheckedChangeListener { _, isChecked ->
            OperatorSoundUtils.instance.playSound(OperatorSoundUtils.clearSoundId)
            if (isChecked) {
                (parentFragment as? DictationWrapperLifecycle)?.onResume2()
            } else {
                (parentFragment as? DictationWrapperLifecycle)?.onPause2()
            }
        }
        view.findViewById<XXBButton>(R.id.sb_control).setOnClickListener {
            val currentTime = System.currentTimeMillis()
            // Ignore clicks that come within 500 ms of the last accepted one
            if (lastClickTime == 0L || currentTime > lastClickTime + 500) {
                // The same button submits the answer and later moves to the next word, and the
                // presenter picks which by its state. With no writing view, 0 strokes and an empty
                // answer are sent.
                presenter?.submitAnswer(hwv_stage?.currentStrokeCount ?: 0, hwv_stage?.recognize() ?: "")
                // The time is only updated here, so ignored clicks don't extend the window: after
                // an accepted click at 1000, a click at 1400 is ignored and one at 1501 is
                // accepted.
                lastClickTime = currentTime
            }
        }
        view.findViewById<XXBButton>(R.id.see_how).setOnClickListener {
            (parentFragment as? DictationWrapperFragment)?.setWordIndex(0)
        }
        // Both getters below are computed again on each click, so the share uses the current
        // writing.
        view.findViewById<TextView>(R.id.dictation_feedback).setOnClickListener {
            (parentFragment as? DictationWrapperFragment)?.shareBitmap(strokeCount, currentBitmap, 0)
        }

        // Must run before onFirstAppear, because start is what loads the word that showQuestion
        // displays.
        presenter = DictationSinglePresenterImpl(context, this)
        presenter?.start()
    }

    // Every read makes a new 200x200 capture of the writing view on a white background.
    private val currentBitmap: Bitmap
        get() = ImageUtils.captureScaledViewWithColor(hwv_stage, 200, 200, false, Color.WHITE)

    // Uses lastStrokeCount, while submitting uses currentStrokeCount.
    private val strokeCount: Int
        get() = hwv_stage?.lastStrokeCount ?: 0

    // Resets the screen for a new question: the button gets the given label, the previous capture,
    // the result mark and the writing are cleared, and clear and voice are enabled again.
    override fun showWord(pinyin: String, text: String) {
        requireView().findViewById<TextView>(R.id.tv_pinyin).text = pinyin
        requireView().findViewById<XXBButton>(R.id.sb_control).text = text
        requireView().findViewById<ImageView>(R.id.iv_word).setImageBitmap(null)
        requireView().findViewById<ImageView>(R.id.iv_result).setImageDrawable(null)
        requireView().findViewById<HandWritingView>(R.id.hwv_stage).clear()
        requireView().findViewById<ImageButton>(R.id.ib_clear).isEnabled = true
        requireView().findViewById<CheckBox>(R.id.cb_voice).isEnabled = true
    }

    override fun showResult(correct: Boolean, lastWord: Boolean, autoCorrect: Boolean) {
        // The label depends on whether this is the last word, so the next click either opens the
        // score or moves to the next word.
        requireView().findViewById<XXBButton>(R.id.sb_control).text = if (lastWord) "查看成绩" else "下一个"
        requireView().findViewById<ImageView>(R.id.iv_result)
            .setImageResource(if (correct) CompositionR.mipmap.tools_ic_dictation_result_right else CompositionR.mipmap.tools_ic_dictation_result_wrong)
        // Clear and voice stay disabled while the result is shown, so the graded writing can't be
        // wiped.
        requireView().findViewById<ImageButton>(R.id.ib_clear).isEnabled = false
        requireView().findViewById<CheckBox>(R.id.cb_voice).isEnabled = false
        requireView().findViewById<HandWritingView>(R.id.hwv_stage).setNeedToast(false)

        // The capture is taken before anything clears the view. It is both displayed and handed to
        // the presenter, and since the presenter calls reportResult after this method, that report
        // includes this capture.
        val bitmap = ImageUtils.captureScaledView(requireView().findViewById<HandWritingView>(R.id.hwv_stage), 200, 200, false)
        requireView().findViewById<ImageView>(R.id.iv_word).setImageBitmap(bitmap)

        presenter?.addStrokeBitmap(bitmap)

        // The see_how button is always shown once a result is displayed.
        requireView().findViewById<XXBButton>(R.id.see_how).run {
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
        }
        requireView().findViewById<TextView>(R.id.dictation_feedback).run {
            // The feedback is visible only for a wrong answer on a word whose autoCorrect flag is
            // set: correct=false with autoCorrect=true gives VISIBLE, and any correct answer gives
            // GONE.
            visibility = if (correct || !autoCorrect) View.GONE else View.VISIBLE
        }
    }

    // This doesn't clear the writing itself; the next showWord does that.
    override fun resetStage() {
        (parentFragment as? DictationWrapperLifecycle)?.nextWord()
        requireView().findViewById<TextView>(R.id.dictation_feedback).run {
            if (visibility != View.GONE) {
                visibility = View.GONE
            }
        }
        requireView().findViewById<XXBButton>(R.id.see_how).run {
            visibility = View.GONE
        }
    }

    override fun showUncollectedState() {

    }

    override fun showCollectedState() {

    }

    // bitmaps is the presenter's own list of captures, passed as is.
    override fun reportResult(correct: Boolean, bitmaps: List<Bitmap>) {
        (parentFragment as? DictationWrapperLifecycle)?.recordResult(correct, bitmaps)
    }

    companion object Factory {

        /**
         * The "word" and "last" keys must match the ones the presenter's start reads back.
         */
        fun newInstance(word: DictationListBean.Word, last: Boolean): DictationSingleFragment {
            val fragment = DictationSingleFragment()
            val bundle = Bundle()
            bundle.putParcelable("word", word)
            bundle.putBoolean("last", last)
            fragment.arguments = bundle
            return fragment
        }
    }
}
