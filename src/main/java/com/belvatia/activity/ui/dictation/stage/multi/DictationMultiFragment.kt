/*
 * Shows one dictation word of up to four characters: a handwriting canvas (hwv_stage) plus four
 * pinyin slots, each with a thumbnail and a result icon. The fragment acts as the view for a
 * MultiStagePresenter. The presenter is created and started in onViewCreated, asked to load the
 * word on first appearance, and stopped in onDestroyView. The presenter drives the screen through
 * callbacks such as showPinyinList, showCharState, showCharLabel and showAnswers. Results,
 * playback control and sharing are passed to the parent fragment, but only when it implements
 * DictationWrapperLifecycle or is a DictationWrapperFragment.
 */
package com.belvatia.activity.ui.dictation.stage.multi

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Path
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.dictation.stage.wrapper.DictationWrapperFragment
import com.belvatia.activity.ui.dictation.stage.wrapper.DictationWrapperLifecycle
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.ImageUtils
import com.belvatia.activity.utils.OperatorSoundUtils
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.fragment_dictation_multi.*

/**
 * Dictation Multi Stage Fragment.
 **/

class DictationMultiFragment : BaseFragment(), MultiStageView {

    companion object {
        /**
         * Packs the word as a Parcelable under "word" and the flag under "last" in the arguments
         * bundle, so both survive fragment recreation.
         */
        fun newInstance(word: DictationListBean.Word, last: Boolean) : DictationMultiFragment {
            val fragment = DictationMultiFragment()
            val bundle = Bundle()
            bundle.putParcelable("word", word)
            bundle.putBoolean("last", last)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Stays null until onViewCreated, so every presenter?. call made before then does nothing.
    private var presenter: MultiStagePresenter? = null
    // Time of the last accepted next-button tap; 0 means no tap has been accepted yet.
    private var lastClickTime: Long = 0
    // Set only by showAnswers and never reset here, so once answers are shown, every later
    // showStroke keeps the canvas toast turned off.
    private var hasAnswered: Boolean = false

    override fun provideLayout(): Int = R.layout.fragment_dictation_multi

    // Stops the presenter once the view is gone, because its callbacks touch the synthetic view
    // references.
    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.stop()
    }

    // Depends on onViewCreated having already built the presenter; otherwise the word is not
    // loaded.
    override fun onFirstAppear() {
        presenter?.loadWord()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Plays the cancel sound, then wipes the handwriting canvas.
        ib_clear.setOnClickListener {
            OperatorSoundUtils.instance.playSound(OperatorSoundUtils.cancelSoundId)
            hwv_stage?.clear()
        }
        // Resumes or pauses the parent's playback with the checkbox state; if the parent does not
        // implement DictationWrapperLifecycle, only the sound plays.
        cb_voice.setOnCheckedChangeListener { _, checked ->
            OperatorSoundUtils.instance.playSound(OperatorSoundUtils.clearSoundId)
            if (checked) {
                (parentFragment as? DictationWrapperLifecycle)?.onResume2()
            } else {
                (parentFragment as? DictationWrapperLifecycle)?.onPause2()
            }
        }
        // Example: a tap accepted at 10,000 ms; a tap at 10,400 is ignored, and so is one at
        // exactly 10,500, because the test is strictly greater; a tap at 10,501 submits.
        sb_next.setOnClickListener {
            val time = System.currentTimeMillis()
            // Ignore taps within 500 ms of the last accepted one
            if (lastClickTime == 0.toLong() || time > lastClickTime + 500) {
                // Stroke count falls back to 0 if the canvas is gone; the recognition result is
                // passed on exactly as returned, nullable.
                presenter?.let { presenter ->
                    presenter.submitInput(hwv_stage?.currentStrokeCount ?: 0, hwv_stage?.recognize())
                }
                // Updated only for accepted taps, so ignored taps do not extend the 500 ms window.
                lastClickTime = time
            }
        }
        // The tag holds a character index, which only showCharState sets after an answer, so taps
        // before any answer do nothing.
        see_how.setOnClickListener {
            if (it.tag != null && it.tag is Int) {
                (parentFragment as? DictationWrapperFragment)?.setWordIndex(it.tag as Int)
            }
        }
        // Shares the canvas's last stroke count, a fresh white-background capture and the same
        // tagged character index.
        dictation_feedback.setOnClickListener {
            if (see_how.tag != null && see_how.tag is Int) {
                (parentFragment as? DictationWrapperFragment)?.shareBitmap(readStrokeCount(), captureBitmap(), see_how.tag as Int)
            }
        }
        // Created after the listeners are attached; the listeners reach it through presenter?., so
        // they are harmless if fired earlier.
        presenter = DefaultMultiStagePresenter(context, this)
        presenter?.start()
    }

    override fun setPrevEnabled(isEnabled: Boolean) {
    }

    override fun showCollected() {
    }

    override fun showUncollected() {
    }

    // A retry here just advances the parent to its next word.
    override fun showRetry() {
        (parentFragment as? DictationWrapperLifecycle)?.nextWord()
    }

    // A character left blank keeps a null slot; the result dialogs show nothing for it.
    @Suppress("UNCHECKED_CAST")
    override fun showWordResult(isCorrect: Boolean, recognizeList: MutableList<Bitmap?>) {
        (parentFragment as? DictationWrapperLifecycle)?.recordResult(isCorrect, recognizeList as List<Bitmap>)
    }

    override fun setNextButtonText(text: String) {
        sb_next.text = text
    }

    // Captures the current handwriting as a 60 dp square into thumbnail slot 0–3. Any other index
    // yields null, so nothing is stored, but the button text is still updated.
    override fun showCharLabel(charIndex: Int, nextText: String) {
        val scaledSize = DimensionUtils.dpToPx(60f)
        val bitmap = when (charIndex) {
            0 ->{
                ImageUtils.captureScaledView(hwv_stage, scaledSize, scaledSize, false).apply {
                    iv_word.setImageBitmap(this)
                }
            }
            1 ->{
                ImageUtils.captureScaledView(hwv_stage, scaledSize, scaledSize, false).apply {
                    iv_word_1.setImageBitmap(this)
                }
            }
            2 ->{
                ImageUtils.captureScaledView(hwv_stage, scaledSize, scaledSize, false).apply {
                    iv_word_2.setImageBitmap(this)
                }
            }
            3 ->{
                ImageUtils.captureScaledView(hwv_stage, scaledSize, scaledSize, false).apply {
                    iv_word_3.setImageBitmap(this)
                }
            }
            else -> null }
        bitmap?.let { strokeBitmap ->
            if (hwv_stage.hasStrokes()) {
                presenter?.let { stagePresenter ->
                    stagePresenter.addPath(hwv_stage.path)
                }
                presenter?.addBitmap(strokeBitmap)
            }
        }
        setNextButtonText(nextText)
    }

    // Uses the same 60 dp size as the thumbnails but fills the background with white, for the
    // shared image.
    private fun captureBitmap() : Bitmap {
            val scaledSize = DimensionUtils.dpToPx(60f)
            return ImageUtils.captureScaledViewWithColor(hwv_stage, scaledSize, scaledSize, false, Color.WHITE)
    }

    override fun clearCanvas() {
        hwv_stage.clear()
    }

    // Returns all four slots to the default text color and plain grid background, so that
    // showCharState leaves at most one slot highlighted.
    private fun resetPinyinColors() {
        tv_pinyin.setTextColor(ContextCompat.getColor(AppLike.instance, R.color.colorPrimaryText))
        tv_pinyin_1.setTextColor(ContextCompat.getColor(AppLike.instance, R.color.colorPrimaryText))
        tv_pinyin_2.setTextColor(ContextCompat.getColor(AppLike.instance, R.color.colorPrimaryText))
        tv_pinyin_3.setTextColor(ContextCompat.getColor(AppLike.instance, R.color.colorPrimaryText))
        iv_word.setBackgroundResource(R.mipmap.bg_dictation_tian_small)
        iv_word_1.setBackgroundResource(R.mipmap.bg_dictation_tian_small)
        iv_word_2.setBackgroundResource(R.mipmap.bg_dictation_tian_small)
        iv_word_3.setBackgroundResource(R.mipmap.bg_dictation_tian_small)
    }

    // Highlights the selected slot in blue with the selected grid background; an index outside 0–3
    // leaves every slot unhighlighted.
    override fun showCharState(charIndex: Int, answered: Boolean, correct: Boolean, needToast: Boolean) {
        resetPinyinColors()
        val points = intArrayOf(0, 0) // 位置
        when (charIndex) {
            0 -> {
                tv_pinyin.setTextColor(ContextCompat.getColor(AppLike.instance, R.color.blue))
                iv_word.setBackgroundResource(R.mipmap.bg_dictation_tian_small_selected)
                iv_word.getLocationOnScreen(points)
            }
            1 -> {
                tv_pinyin_1.setTextColor(ContextCompat.getColor(AppLike.instance, R.color.blue))
                iv_word_1.setBackgroundResource(R.mipmap.bg_dictation_tian_small_selected)
                iv_word_1.getLocationOnScreen(points)
            }
            2 -> {
                tv_pinyin_2.setTextColor(ContextCompat.getColor(AppLike.instance, R.color.blue))
                iv_word_2.setBackgroundResource(R.mipmap.bg_dictation_tian_small_selected)
                iv_word_2.getLocationOnScreen(points)
            }
            3 -> {
                tv_pinyin_3.setTextColor(ContextCompat.getColor(AppLike.instance, R.color.blue))
                iv_word_3.setBackgroundResource(R.mipmap.bg_dictation_tian_small_selected)
                iv_word_3.getLocationOnScreen(points)
            }
            else -> {}
        }
        if (answered) {
            if (see_how.visibility != View.VISIBLE) {
                see_how.visibility = View.VISIBLE
            }
            // Feedback appears only for a wrong answer that asks for a toast: correct=false,
            // needToast=true gives VISIBLE; correct=false, needToast=false gives GONE.
            dictation_feedback.visibility = if (correct || !needToast) View.GONE else View.VISIBLE
            // Written only once answered, so the see-how and feedback handlers act on the last
            // answered character that was shown.
            see_how.tag = charIndex
        }
    }

    // Only the path is redrawn onto the canvas; the stroke count and bitmap arguments are not used
    // here.
    override fun showStroke(strokeCount: Int, strokeBitmap: Bitmap?, path: Path?) {
        path?.let { hwv_stage.loadPath(it) }
        if (hasAnswered) {
            hwv_stage.setNeedToast(false)
        }
    }

    // Reads the canvas's lastStrokeCount, not currentStrokeCount; returns 0 if the canvas view is
    // gone.
    private fun readStrokeCount() : Int {
        return hwv_stage?.lastStrokeCount ?: 0
    }

    // Resets the canvas and first slot, then re-enables the clear and voice controls that
    // showAnswers disabled. Entries past index 3 are ignored, and slots not covered by the list
    // keep their earlier visibility.
    override fun showPinyinList(pinyinList: List<String>) {
        iv_word.setImageBitmap(null)
        iv_result.setImageDrawable(null)
        hwv_stage.clear()
        ib_clear.isEnabled = true
        cb_voice.isEnabled = true

        for (i in pinyinList.indices) {
            when(i) {
                0 -> showPinyin0(pinyinList[i])
                1 -> showPinyin1(pinyinList[i])
                2 -> showPinyin2(pinyinList[i])
                3 -> showPinyin3(pinyinList[i])
            }
        }
    }

    // Each showPinyinN fills the slot's text, clears its images and shows it. Both the thumbnail
    // and the result icon select that character through the presenter.
    private fun showPinyin0(pinyin: String) {
        tv_pinyin.text = pinyin
        iv_word.setImageBitmap(null)
        iv_result.setImageDrawable(null)
        tv_pinyin.visibility = View.VISIBLE
        fl_image.visibility = View.VISIBLE
        iv_word.setOnClickListener {
            presenter?.selectChar(0)
        }
        iv_result.setOnClickListener {
            presenter?.selectChar(0)
        }
    }

    private fun showPinyin1(pinyin: String) {
        tv_pinyin_1.text = pinyin
        iv_word_1.setImageBitmap(null)
        iv_result_1.setImageDrawable(null)
        tv_pinyin_1.visibility = View.VISIBLE
        fl_image_1.visibility = View.VISIBLE
        iv_word_1.setOnClickListener {
            presenter?.selectChar(1)
        }
        iv_result_1.setOnClickListener {
            presenter?.selectChar(1)
        }
    }

    private fun showPinyin2(pinyin: String) {
        tv_pinyin_2.text = pinyin
        iv_word_2.setImageBitmap(null)
        iv_result_2.setImageDrawable(null)
        tv_pinyin_2.visibility = View.VISIBLE
        fl_image_2.visibility = View.VISIBLE
        iv_word_2.setOnClickListener {
            presenter?.selectChar(2)
        }
        iv_result_2.setOnClickListener {
            presenter?.selectChar(2)
        }
    }

    private fun showPinyin3(pinyin: String) {
        tv_pinyin_3.text = pinyin
        iv_word_3.setImageBitmap(null)
        iv_result_3.setImageDrawable(null)
        tv_pinyin_3.visibility = View.VISIBLE
        fl_image_3.visibility = View.VISIBLE
        iv_word_3.setOnClickListener {
            presenter?.selectChar(3)
        }
        iv_result_3.setOnClickListener {
            presenter?.selectChar(3)
        }
    }

    // A result of 1 marks a character right; any other value marks it wrong. Entries past index 3
    // are ignored, and the button label depends only on allCorrect.
    override fun showAnswers(resultList: IntArray, allCorrect: Boolean) {
        sb_next.text = if (allCorrect) "查看成绩" else "下一个"

        for (i in resultList.indices) {
            when(i) {
                0 -> iv_result.setImageResource(if (resultList[i] == 1) R.mipmap.tools_ic_dictation_result_right else R.mipmap.tools_ic_dictation_result_wrong)
                1 -> iv_result_1.setImageResource(if (resultList[i] == 1) R.mipmap.tools_ic_dictation_result_right else R.mipmap.tools_ic_dictation_result_wrong)
                2 -> iv_result_2.setImageResource(if (resultList[i] == 1) R.mipmap.tools_ic_dictation_result_right else R.mipmap.tools_ic_dictation_result_wrong)
                3 -> iv_result_3.setImageResource(if (resultList[i] == 1) R.mipmap.tools_ic_dictation_result_right else R.mipmap.tools_ic_dictation_result_wrong)
            }
        }
        // Clear and voice stay disabled until the next showPinyinList re-enables them.
        ib_clear.isEnabled = false
        cb_voice.isEnabled = false
        hasAnswered = true
        hwv_stage.setNeedToast(false)
    }

    // Opening the result panel pauses the parent's playback, when the parent implements
    // DictationWrapperLifecycle.
    override fun showResultPanel() {
        (parentFragment as? DictationWrapperLifecycle)?.pausePlayback()
    }

}
