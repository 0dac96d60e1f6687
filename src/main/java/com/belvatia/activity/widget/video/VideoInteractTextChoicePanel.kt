/*
 * Text multiple-choice panel for interactive video questions. renderQuestion reads the current
 * question and sets the background, picture, stem text and up to four option items, then either
 * plays the stem audio or starts the question directly. Each option item reports its measured text
 * size back, and once every shown item has reported, all visible items take the smallest size so
 * they match. Choosing an option calls back with its correctness: a wrong pick shows the result,
 * and a right pick completes and locks the items and posts a delayed hide. initUI must run first
 * to collect the four items, and release cancels the pending hide, item animations and audio.
 */
package com.belvatia.activity.widget.video

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.xxb.composition.R
import com.belvatia.activity.data.model.course.NewVideoInteractQuestionBean
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.image.base.ImageLoadScaleType
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.ScreenUtils
import com.belvatia.activity.widget.richtext.SimpleRichTextView
import com.belvatia.activity.widget.video.base.BaseVideoInteractOptionPanelView
import com.makeramen.roundedimageview.RoundedImageView
import java.util.ArrayList
import java.util.Collections

class VideoInteractTextChoicePanel(context: Context) : BaseVideoInteractOptionPanelView(context) {

    /**
     * Time in milliseconds between a correct answer and hidePanel running.
     */
    private val delayMillis = 2000L
    /**
     * Filled in initUI with the four layout items in order, so the list index equals the option
     * index.
     */
    private var choiceItems: ArrayList<VideoInteractTextChoiceItem>? = null
    /**
     * Kept so that release can remove a pending delayed hide.
     */
    private var resetRunnable: Runnable? = null
    private var stemAudioPath = ""
    /**
     * Text sizes reported by the option items during setItemData. The list is cleared on each
     * call.
     */
    private val contentSizes = arrayListOf<Float>()

    override fun getLayoutId(): Int {
        return R.layout.layout_video_interact_option_text_choice
    }

    override fun getQuestionType(): Int {
        return 15
    }

    override fun renderQuestion() {
        currentDataInfo?.newVideoQuestion?.let { question ->
            clearViews()
            // Without a background image a solid colour is used and the title is white; with one,
            // the image is loaded and the title is dark.
            if (question.bgImage.isNullOrEmpty()) {
                findViewById<ImageView>(R.id.text_choice_bg)?.setBackgroundResource(R.color.video_question_bg)
                findViewById<SimpleRichTextView>(R.id.text_choice_title).setTextColor(Color.parseColor("#FFFFFF"))
            } else {
                XXBImageLoader.instance.displayImage(context, question.parentPath + question.bgImage, findViewById(R.id.text_choice_bg))
                findViewById<SimpleRichTextView>(R.id.text_choice_title).setTextColor(Color.parseColor("#1A1A1A"))
            }
            XXBImageLoader.instance.displayImageNoHolder(context, question.parentPath + question.questionImage, findViewById<RoundedImageView>(R.id.text_choice_iv), ImageLoadScaleType.TYPE_FIT_XY)
            findViewById<SimpleRichTextView>(R.id.text_choice_title).setText(question.stem ?: "", false)
            // The answer option is 1-based, so option 2 becomes item index 1. When it is missing,
            // index 0 is passed below.
            val rightOption = question.answer?.option?.toInt()?.minus(1)
            question.textChoiceBody?.let { body ->
                body.forEach { answer ->
                    answer.audio_path?.let {
                        optionAudioList.add(question.parentPath + it)
                    }
                }
                // Option type defaults to 1 when it is absent.
                setItemData(body.size, rightOption ?: 0, question.optionType ?: 1, body)
            }
            stemAudioPath = if (question.stem_audio.isNullOrEmpty()) {
                ""
            } else {
                question.parentPath + question.stem_audio
            }
            findViewById<NewVideoQuestionAudioView>(R.id.text_choice_audio).visibility = if (stemAudioPath.isEmpty()) {
                // With no stem audio and a visible parent, the question starts at once, with
                // option audio from index 0. These are the same steps that the audio view's click
                // callback runs after the stem audio ends.
                if (parentContainIsVisible) {
                    currentPlayAudioListIndex = 0
                    findViewById<NewVideoQuestionAudioView>(R.id.text_choice_audio)?.startTrumpetAnimation()
                    startQuestion()
                }
                if (question.stem.isNullOrEmpty()) {
                    View.INVISIBLE
                } else {
                    View.GONE
                }
            } else {
                // The click runs the listener set in initUI, which plays the stem audio and starts
                // the question when playback finishes.
                if (parentContainIsVisible) {
                    findViewById<NewVideoQuestionAudioView>(R.id.text_choice_audio).performClick()
                }
                View.VISIBLE
            }
            findViewById<NewVideoQuestionAudioView>(R.id.text_choice_audio).visibility = if (optionAudioList.size > 0 || stemAudioPath.isNotEmpty()) View.VISIBLE else View.GONE
        }
        // The container is shown even when there is no question to render.
        findViewById<ConstraintLayout>(R.id.text_choice_p).visibility = View.VISIBLE
    }


    override fun onShown() {
    }

    override fun onHidden() {
    }

    override fun onPrepared() {
    }

    override fun release() {
        // Removing the callback keeps hidePanel from running after release.
        removeCallbacks(resetRunnable)
        choiceItems?.forEach {
            it.cancelAnimations()
        }
        findViewById<SimpleRichTextView>(R.id.text_choice_title)?.resetTagHandler()
        findViewById<NewVideoQuestionAudioView>(R.id.text_choice_audio)?.stopAudio()
    }

    override fun onRecycle() {
    }

    override fun initUI() {
        adjustVideoRatio()
        choiceItems = arrayListOf()
        choiceItems?.add(findViewById(R.id.text_choice_item_01))
        choiceItems?.add(findViewById(R.id.text_choice_item_02))
        choiceItems?.add(findViewById(R.id.text_choice_item_03))
        choiceItems?.add(findViewById(R.id.text_choice_item_04))
        // Playback starts from stemAudioPath, so this listener depends on renderQuestion having
        // set that path.
        findViewById<NewVideoQuestionAudioView>(R.id.text_choice_audio)?.setOnClickListener {
            findViewById<NewVideoQuestionAudioView>(R.id.text_choice_audio).playAudio(stemAudioPath) {
                currentPlayAudioListIndex = 0
                findViewById<NewVideoQuestionAudioView>(R.id.text_choice_audio)?.startTrumpetAnimation()
                startQuestion()
            }
        }
    }

    override fun stopPlayback() {
        findViewById<NewVideoQuestionAudioView>(R.id.text_choice_audio)?.stopPlayback()
    }

    override fun showIdleAudio() {
        findViewById<NewVideoQuestionAudioView>(R.id.text_choice_audio).showIdleIcon()
    }

    private fun setItemData(itemCount: Int, rightOption: Int, optionType: Int, answerData: List<NewVideoInteractQuestionBean.TextChoiceBody>) {
        choiceItems?.let { items ->
            if (itemCount == 4) { // 四个选项的时候，设置上边距
                // The margin is about 9.3% of the screen width; a 1080 px wide screen gives 100
                // px.
                val marginTop = (ScreenUtils.getScreenWidth() * 0.093333334f).toInt()
                (findViewById<LinearLayout>(R.id.choice_container_ll)?.layoutParams as? ConstraintLayout.LayoutParams)?.setMargins(0, marginTop, 0, 0)
            }
            contentSizes.clear()
            (0 until itemCount).forEach {
                // itemCount may not exceed the four collected items, and answerData needs at least
                // itemCount entries.
                items[it].apply {
                    visibility = View.VISIBLE
                    val isRight = it == rightOption
                    setTextItemInfo(it, answerData[it].content, optionType, isRight) { textSize ->
                        contentSizes.add(textSize)
                        // This is true once every shown item has reported. With three items, the
                        // third report makes the size 3, and 2 >= 2 applies the smallest size.
                        if (contentSizes.size - 1 >= itemCount - 1) {
                            applyMinContentSize()
                        }
                    }
                    // The callback receives whether the chosen item is the right option.
                    itemChoiceListener = {
                        this@VideoInteractTextChoicePanel.findViewById<NewVideoQuestionAudioView>(R.id.text_choice_audio)?.stopPlayback()
                        if (!it) {
                            showAnswerResult(it)
                        } else {
                            // On a right answer the hide is posted first, and then every item is
                            // completed and locked and feedback is shown.
                            resetRunnable = Runnable { hidePanel() }
                            this@VideoInteractTextChoicePanel.postDelayed(resetRunnable, delayMillis)
                            markItemsComplete()
                            setAnswerLocked(it)
                            showFeedback(if (it) 100 else 0)
                        }
                    }
                }
            }
        }
    }

    fun markItemsComplete() {
        choiceItems?.forEach {
            it.setComplete()
        }
    }

    private fun hidePanel() {
        // State is reset before the view is hidden and the panel dismissed.
        resetState()
        visibility = View.GONE
        dismissPanel()
    }

    private fun applyMinContentSize() {
        if (contentSizes.isNotEmpty()) {
            // Reported sizes of 16, 14 and 15 give 14 for every visible item. Hidden items are
            // skipped.
            val min = Collections.min(contentSizes)
            choiceItems?.forEach {
                if (it.visibility == View.VISIBLE) {
                    it.setContentTextSize(min)
                }
            }
        }
    }

    /**
     * 不管竖屏/横屏，比例不为16:9的时候，需要强制约束比例16:9
     */
    private fun adjustVideoRatio() {
        if (!DimensionUtils.isExactly16By9(context)) {
            val titleLayout = findViewById<View>(R.id.text_choice_question_p)
            val layoutParams = titleLayout.layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                // H,16:9 makes the height follow the width, and W,16:9 makes the width follow the
                // height.
                if (DimensionUtils.isNarrowerThan16By9(context)) {
                    layoutParams.dimensionRatio = "H,16:9"
                } else {
                    layoutParams.dimensionRatio = "W,16:9"
                }
            }
        }
    }
}
