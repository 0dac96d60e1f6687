/*
 * A question panel that shows a stem (text and optional audio), a background and up to four image
 * tiles, and reacts to which tile is tapped. initView finds the four tiles and wires the audio
 * button, and bindData then fills the background, title, audio path and tiles from the current
 * question bean and marks one tile as correct. A wrong tap is passed to onOptionSelected and the
 * tiles stay active. A correct tap reports the answer and score, locks every tile, and two seconds
 * later hides the audio area and calls onQuestionComplete. Posted runnables are kept in fields so
 * that release can remove them.
 */
package com.belvatia.activity.widget.video

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.NewVideoInteractQuestionBean
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.widget.richtext.SimpleRichTextView
import com.belvatia.activity.widget.video.base.BaseVideoInteractOptionPanelView
import com.belvatia.xxb.composition.R as CompositionR
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class VideoInteractImageChoicePanel(context: Context) :
    BaseVideoInteractOptionPanelView(context) {

    /**
     * Delay in milliseconds between a correct tap and hiding the audio area.
     */
    private val delayMillis = 2000L

    /**
     * Null until initView runs, so completeAllItems, release and setItemData do nothing before
     * then.
     */
    private var choiceItems: ArrayList<VideoInteractImageChoiceItem>? = null
    private var pendingAction: Runnable? = null
    private var showAudioRunnable: Runnable? = null
    /**
     * AudioClickListener reads this at click time, so it always uses the value set by the latest
     * bindData.
     */
    private var audioPath = ""

    private fun completeAllItems() {
        choiceItems?.forEach {
            it.setComplete()
        }
    }

    private fun updateLayoutRatio() {
        // The ratio is only changed when the screen is not exactly 16:9: "H,16:9" derives the
        // height from the width on narrower screens, and "W,16:9" derives the width from the
        // height on wider ones, so the question area stays 16:9.
        if (!DimensionUtils.isExactly16By9(context)) {
            val layoutParams = findViewById<View>(CompositionR.id.image_choice_question_p).layoutParams
            if (layoutParams is ConstraintLayout.LayoutParams) {
                if (DimensionUtils.isNarrowerThan16By9(context)) {
                    layoutParams.dimensionRatio = "H,16:9"
                } else {
                    layoutParams.dimensionRatio = "W,16:9"
                }
            }
        }
    }

    override fun release() {
        // Removes both posted runnables so neither the delayed hide nor the audio reveal runs
        // after release.
        removeCallbacks(pendingAction)
        removeCallbacks(showAudioRunnable)
        findViewById<SimpleRichTextView>(R.id.image_choice_title_tv)?.resetTagHandler()
        findViewById<NewVideoQuestionAudioView>(R.id.image_choice_audio_iv)?.stopAudio()
        choiceItems?.forEach {
            it.cancelShake()
        }
    }

    override fun getLayoutId() = CompositionR.layout.layout_video_interact_option_image_choice

    override fun onPanelShow() {

    }

    override fun initView() {
        updateLayoutRatio()

        // Only these four fixed tiles exist, and setItemData indexes this list directly, so a
        // question can show at most four options.
        choiceItems = arrayListOf<VideoInteractImageChoiceItem>().apply {
            add(findViewById<VideoInteractImageChoiceItem>(R.id.image_choice_iv_01) as VideoInteractImageChoiceItem)
            add(findViewById<VideoInteractImageChoiceItem>(R.id.image_choice_iv_02) as VideoInteractImageChoiceItem)
            add(findViewById<VideoInteractImageChoiceItem>(R.id.image_choice_iv_03) as VideoInteractImageChoiceItem)
            add(findViewById<VideoInteractImageChoiceItem>(R.id.image_choice_iv_04) as VideoInteractImageChoiceItem)
        }
        findViewById<NewVideoQuestionAudioView>(R.id.image_choice_audio_iv)?.let {
            // The listener holds the panel rather than a copied path, so each tap plays the
            // current audioPath.
            it.setOnClickListener(AudioClickListener(it, this))
        }
    }

    private class AudioClickListener(
        private val audioView: NewVideoQuestionAudioView,
        private val panel: VideoInteractImageChoicePanel
    ) : View.OnClickListener {
        @SensorsDataInstrumented
        override fun onClick(view: View?) {
            audioView.playAudio(panel.audioPath)
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }

    }

    override fun bindData() {
        getCurrentDataInfo()?.let {
            it.newVideoQuestion?.let { questionBean ->
                prepareQuestion()
                // With no background image, the panel uses a solid colour background and white
                // title text, and the tiles get the light icon set through the last argument of
                // setItemData; with an image, it uses dark text and the normal icons.
                if (questionBean.bgImage.isNullOrEmpty()) {
                    findViewById<ImageView>(R.id.image_choice_bg)?.run {
                        setBackgroundResource(CompositionR.color.video_question_bg)
                    }
                    findViewById<SimpleRichTextView>(R.id.image_choice_title_tv).setTextColor(Color.parseColor("#FFFFFF"))
                } else {
                    XXBImageLoader.instance.displayImage(context,
                            questionBean.parentPath + questionBean.bgImage,
                            findViewById<ImageView>(R.id.image_choice_bg))
                    findViewById<SimpleRichTextView>(R.id.image_choice_title_tv).setTextColor(Color.parseColor("#1A1A1A"))
                }
                if (questionBean.stem_audio.isNullOrEmpty()) {
                    audioPath = ""
                } else {
                    // Every media field in the bean is relative and gets parentPath put in front,
                    // as bgImage and the tile images do as well.
                    audioPath = questionBean.parentPath + questionBean.stem_audio
                }
                findViewById<NewVideoQuestionAudioView>(R.id.image_choice_audio_iv).visibility =
                    if (audioPath.isNotEmpty()) {
                        // When audio exists and the parent container is visible, a simulated tap
                        // starts playback through AudioClickListener, using the audioPath set just
                        // above.
                        if (getParentContainIsVisible()) {
                            findViewById<NewVideoQuestionAudioView>(R.id.image_choice_audio_iv).performClick()
                        }

                        VISIBLE
                    } else if (questionBean.stem.isNullOrEmpty())
                        GONE
                    else
                        GONE


                findViewById<SimpleRichTextView>(R.id.image_choice_title_tv).setText(
                    questionBean.stem ?: "", false
                )
                findViewById<TextView>(R.id.image_choice_title_tv).visibility =
                    if (questionBean.stem.isNullOrEmpty()) GONE else VISIBLE

                // The answer option is 1-based text, so "2" becomes index 1; a missing answer
                // gives null, which setItemData receives as 0 and so the first tile counts as
                // correct; non-numeric text makes parseInt throw NumberFormatException.
                val rightOption = questionBean.answer?.option?.let {
                    Integer.parseInt(it) - 1
                }

                questionBean.imageChoiceBody?.let { list ->
                    setItemData(
                        list.size, rightOption ?: 0, questionBean.parentPath, list,
                        questionBean.bgImage.isNullOrEmpty()
                    )
                }
            }
        }
        // The audio container is made visible 100 ms after binding, through a runnable kept in a
        // field so that release can cancel it.
        showAudioRunnable = Runnable {
            findViewById<ConstraintLayout>(R.id.image_choice_audio_cl).visibility = View.VISIBLE
        }
        postDelayed(showAudioRunnable, 100)
    }

    override fun pauseAudio() {
        findViewById<NewVideoQuestionAudioView>(R.id.image_choice_audio_iv)?.stopPlayback()
    }

    private fun setItemData(
        choiceCount: Int, rightOption: Int, parentPath: String,
        questionList: List<NewVideoInteractQuestionBean.ImageChoiceBody>,
        light: Boolean
    ) {
        choiceItems?.apply {
            // Only the first choiceCount tiles are made visible and bound, and any others keep
            // their layout visibility; choiceCount must not exceed the four tiles.
            for (index in 0 until choiceCount) {
                this[index].apply {
                    visibility = View.VISIBLE

                    val optionHighLight = index == rightOption
                    setImageInfo(index, parentPath + questionList[index].imagePath,
                            optionHighLight, light)
                    // Every tap first stops stem audio playback, and only a correct tap locks the
                    // tiles, so after a wrong answer the user can try again.
                    itemChoiceListener = {
                        this@VideoInteractImageChoicePanel.findViewById<NewVideoQuestionAudioView>(R.id.image_choice_audio_iv)?.stopPlayback()
                        if (!it) {
                            onOptionSelected(it)
                        } else {
                            // Right option chosen: hide the audio area after a delay and lock all items
                            pendingAction = Runnable {
                                hideAudioLayout()
                            }
                            this@VideoInteractImageChoicePanel.postDelayed(pendingAction, delayMillis)
                            onQuestionAnswered(it)
                            reportScore(if(it) 100 else 0)
                            completeAllItems()
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs delayMillis after the correct tap, and onQuestionComplete is called only after the
     * audio area has been hidden.
     */
    private fun hideAudioLayout() {
        hideAudioPanel()
        findViewById<ConstraintLayout>(R.id.image_choice_audio_cl).visibility = View.GONE
        onQuestionComplete()
    }

    override fun onPanelHide() {

    }

    override fun onPanelPause() {

    }

    override fun onPanelResume() {

    }

    override fun getQuestionType(): Int {
        return 16
    }
}
