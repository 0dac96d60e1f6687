/*
 * Shows a click-type video question panel: when the current data has a question, it shows the
 * container, loads a background image or a fallback colour, then sizes and loads the question
 * image as a GIF or as a fit-to-bounds still. Each onShow releases any earlier MediaPlayer, builds
 * a new one from a raw sound, and plays it after 500 ms if the parent container is visible.
 * Tapping the question image reports 100 through onAnswered and hides the panel between the base
 * class's beforeHide and afterHide hooks.
 */
package com.belvatia.activity.widget.video

import android.content.Context
import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.R
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.image.base.ImageLoadScaleType
import com.belvatia.activity.utils.ImageUtils
import com.belvatia.activity.widget.video.base.BaseVideoInteractOptionPanelView
import com.belvatia.xxb.composition.R as CompositionR

class VideoInteractClickPanel(context: Context) : BaseVideoInteractOptionPanelView(context) {

    override fun onAttach() {
    }

    override fun getLayoutId(): Int {
        return CompositionR.layout.layout_video_interact_click
    }

    override fun onStart() {
    }

    override fun onShow() {
        currentDataInfo?.newVideoQuestion?.let {
            prepareShow()
            findViewById<ConstraintLayout>(R.id.click_p)?.visibility = View.VISIBLE
            // An empty or null path falls back to a colour resource instead of an image.
            it.bgImage.let { path ->
                if (path.isNullOrEmpty()) {
                    findViewById<ImageView>(R.id.click_question_bg)?.setBackgroundResource(CompositionR.color.video_question_bg)
                } else {
                    XXBImageLoader.instance.displayImage(
                        context,
                        it.parentPath + it.bgImage,
                        findViewById(R.id.click_question_bg)
                    )
                }
            }
            it.questionImage?.let { path ->
                val wh = ImageUtils.getImageSize(it.parentPath + path)
                sizeQuestionImage(wh[0], wh[1])
                // Only a .gif suffix selects the GIF loader; any other file is drawn stretched to
                // the view with FIT_XY.
                if (path.endsWith(".gif")) {
                    XXBImageLoader.instance.displayGifFile(
                        context,
                        it.parentPath + path,
                        findViewById(R.id.click_question_iv)
                    )
                } else {
                    XXBImageLoader.instance.displayImageNoHolder(
                        context,
                        it.parentPath + path,
                        findViewById(R.id.click_question_iv),
                        ImageLoadScaleType.TYPE_FIT_XY
                    )
                }
            }
        }

        // Freed before a new player is made, so only one player is held at a time.
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer.create(context, CompositionR.raw.raw_video_interact_click)
        if (parentContainIsVisible) {
            // Delayed by 500 ms; when the parent is not visible, the sound is not started here.
            handler.postDelayed({ startSound() }, 500L)
        }
    }

    override fun onHide() {
        stopSound()
    }

    override fun onResume() {
    }

    override fun onClose() {
    }

    override fun getQuestionType(): Int {
        return 18
    }

    override fun release() {
        // Stops before releasing; the field is not cleared afterwards.
        mediaPlayer?.stop()
        mediaPlayer?.release()
    }

    override fun bindClickListener() {
        findViewById<ImageView>(R.id.click_question_iv).setOnClickListener {
            // A tap reports 100 and hides the panel at once.
            onAnswered(100)
            hidePanel()
        }
    }

    private var mediaPlayer: MediaPlayer? = null

    private fun startSound() {
        mediaPlayer?.start()
    }

    private fun stopSound() {
        mediaPlayer?.stop()
    }

    private fun hidePanel() {
        beforeHide()
        findViewById<ConstraintLayout>(R.id.click_p)?.visibility = View.GONE
        afterHide()
    }

    private fun sizeQuestionImage(width: Int, height: Int) {
        val screenHeight = context.resources.displayMetrics.heightPixels
        // Width is capped at screenHeight × 16/9 and height at screenHeight. With a screen height
        // of 1080 the cap is 1920, so a 2400×800 image compares 1920 with 800 and gets the
        // original width of 2400.
        var imageWidth = width
        val maxWidth = screenHeight * (16f / 9f)
        if (imageWidth >= maxWidth) imageWidth = maxWidth.toInt()

        var imageHeight = height
        if (imageHeight >= screenHeight) imageHeight = screenHeight

        val params = findViewById<ImageView>(R.id.click_question_iv)
            .layoutParams as? ConstraintLayout.LayoutParams
        params?.let {
            it.width =
                if (imageWidth < imageHeight) {
                    // A 600×900 image compares 600 with 900 and gets a width of 900, its original
                    // height.
                    height
                } else {
                    width
                }
            // adjustViewBounds makes the ImageView keep the drawable's aspect ratio when sizing
            // its bounds.
            findViewById<ImageView>(R.id.click_question_iv)?.adjustViewBounds = true
        }
        findViewById<ImageView>(R.id.click_question_iv).layoutParams = params
    }
}
