/*
 * Panel for a drag question in an interactive video; bindQuestionData reads the current question,
 * shows the background image or a plain color, adds the hold audio paths to optionAudioList, binds
 * the two holds and the choice images, and installs a VideoDragLayout listener. After layout, the
 * positions of the holds and the audio button are measured through post and handed to the drag
 * layout as rectangles, with x shifted by the left edge of the 16:9 question area.
 * bindQuestionData relies on initUI having filled dragItems and the pixel sizes first; otherwise
 * no choices are shown and the rectangles have zero size. When the drag layout reports it is full,
 * the panel submits a correct answer with score 100 and hides itself after a delay.
 */
package com.belvatia.activity.widget.video

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.data.model.course.NewVideoInteractQuestionBean
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.widget.video.base.BaseVideoInteractOptionPanelView
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_video_interact_option_drag.view.*

class VideoInteractDragPanel(context: Context) : BaseVideoInteractOptionPanelView(context) {

    private val hideDelayMillis = 2000L
    // Kept in a field so release can cancel the delayed hide if the panel is torn down first.
    private var hideTask: Runnable? = null
    private var pendingTask: Runnable? = null

    // Filled by initUI in the fixed order left, mid, right; choice i is shown in item i.
    private var dragItems: ArrayList<VideoInteractDragItem>? = null

    // Pixel sizes set in initUI from dp values; holdSize is used for both the width and the height
    // of each hold rectangle.
    private var holdSize = 0
    private var topMarginBase = 0
    private var audioSize = 0
    private var hasBackground = false
    // Empty means the stem has no audio; the audio button's click handler plays this path.
    private var stemAudioPath = ""

    override fun getLayoutId(): Int = R.layout.layout_video_interact_option_drag

    override fun getQuestionType(): Int = 17

    override fun onStart() {

    }

    override fun onStop() {
    }

    override fun onReset() {
    }

    override fun onFinish() {
    }

    override fun pauseAudio() {
        drag_question_audio.showIdleIcon()
    }

    override fun release() {
        removeCallbacks(hideTask)
        removeCallbacks(pendingTask)
        drag_hold_01?.refreshText()
        drag_hold_02?.refreshText()
        drag_question_audio?.stopAudio()
    }

    override fun bindQuestionData() {
        // If either the data or its question is null, nothing is bound and the panel keeps its
        // previous state.
        val currentData = currentDataInfo ?: return
        val question = currentData.newVideoQuestion ?: return
        bindMasks()
        // With a background image the title is dark so it reads on the image; otherwise a solid
        // color is set and the title is white.
        hasBackground = !question.bgImage.isNullOrEmpty()
        if (hasBackground) {
            XXBImageLoader.instance.displayImage(
                context,
                question.parentPath + question.bgImage,
                drag_question_bg
            )
            drag_question_title.setTextColor(Color.parseColor("#1A1A1A"))
        } else {
            drag_question_bg?.setBackgroundResource(R.color.video_question_bg)
            drag_question_title.setTextColor(Color.parseColor("#FFFFFF"))
        }

        question.dragBody?.let { dragBody ->
            dragBody.leftHold?.audio_path?.let { optionAudioList.add(question.parentPath + it) }
            dragBody.rightHold?.audio_path?.let { optionAudioList.add(question.parentPath + it) }
            // Holds and the drag listener are only set up when the question has an answer, because
            // each choice's status comes from it.
            question.answer?.let { answer ->
                bindHoldItems(dragBody.leftHold, dragBody.rightHold, dragBody.choiceBody, question.parentPath, answer)
                setupDragLayout()
            }
        }

        drag_question_title.setText(question.stem ?: "", false)
        drag_question_title.visibility = if (question.stem.isNullOrEmpty()) View.GONE else View.VISIBLE

        stemAudioPath = if (question.stem_audio.isNullOrEmpty()) {
            ""
        } else {
            question.parentPath + question.stem_audio
        }
        // Autoplay happens only while the parent container is visible; with stem audio a simulated
        // click plays the stem first, and without it the option audio list starts directly at
        // index 0.
        drag_question_audio.visibility = if (stemAudioPath.isNotEmpty()) {
            //自动播放音频
            if (parentContainIsVisible) {
                drag_question_audio.performClick()
            }
            View.VISIBLE
        } else {
            if (parentContainIsVisible) {
                setCurrentPlayAudioListIndex(0)
                drag_question_audio.startTrumpetAnimation()
                jumpPlayAudio()
            }
            if (question.stem.isNullOrEmpty()) View.INVISIBLE else View.GONE
        }

        // Final visibility: the audio button is shown whenever there is stem audio or any hold
        // audio.
        drag_question_audio.visibility =
            if (optionAudioList.size > 0 || stemAudioPath.isNotEmpty()) View.VISIBLE else View.GONE
        drag_p.visibility = View.VISIBLE

    }

    override fun stopAudio() {
        drag_question_audio?.stopPlayback()
    }

    private fun setupDragLayout() {
        val listener = object : VideoDragLayout.DragListener {
            // holdIndex 1 refers to the left hold and 2 to the right hold.
            override fun onItemPlaced(imageUrl: String, holdIndex: Int) {
                if (holdIndex == 1) {
                    drag_hold_01.setImage(imageUrl)
                }
                if (holdIndex == 2) {
                    drag_hold_02.setImage(imageUrl)
                }
            }

            override fun onHoldTouched() {
                drag_question_audio.performClick()
            }

            // Stops audio, marks both holds complete, schedules hidePanel 2000 ms later and
            // reports a correct answer with full score.
            override fun onFull() {
                drag_question_audio?.stopPlayback()

                drag_hold_01?.setCompleteStatus()
                drag_hold_02?.setCompleteStatus()
                hideTask = Runnable {
                    hidePanel()
                }
                postDelayed(hideTask, hideDelayMillis)

                submitAnswerResult(true)
                submitScore(100)
            }

            override fun onHoldChanged(isGreen: Boolean, holdIndex: Int) {
                if (holdIndex == 1) {
                    drag_hold_01.setHighlighted(isGreen)
                }
                if (holdIndex == 2) {
                    drag_hold_02.setHighlighted(isGreen)
                }
            }

            // Shows wrong-answer feedback without submitting a result.
            override fun onOverlap() {
                drag_question_audio?.stopPlayback()
                showAnswerFeedback(false)
            }
        }
        video_interact_drag_pl?.setItemData(listener)
    }

    private fun bindHoldItems(
        leftHold: NewVideoInteractQuestionBean.DragHoldInfo?,
        rightHold: NewVideoInteractQuestionBean.DragHoldInfo?,
        choices: List<NewVideoInteractQuestionBean.ChoiceBody>,
        parentPath: String,
        answer: NewVideoInteractQuestionBean.Option
    ) {
        if (leftHold != null) {
            drag_hold_01.visibility = View.VISIBLE
            drag_hold_01.setItemData(leftHold.text, hasBackground)
            // post defers measuring until the hold has been laid out, so getLocationInWindow
            // returns its real position.
            drag_hold_01.post {
                //第一步：记录左侧框的位置
                val idsL = IntArray(2)
                drag_hold_01.getLocationInWindow(idsL)
                val rectHoldLeft = RectF()
                // Example: a 2400x1080 screen gives 1080 * 16/9 = 1920 wide, so the offset is 240;
                // a hold at window x 500 gets left 260, and with holdSize 300 px its right edge is
                // 560.
                rectHoldLeft.left = idsL[0] - getQuestionRealLeft()
                rectHoldLeft.top = idsL[1].toFloat()
                rectHoldLeft.right = rectHoldLeft.left + holdSize
                rectHoldLeft.bottom = rectHoldLeft.top + holdSize
                video_interact_drag_pl.setHoldLeftLocation(rectHoldLeft)
                //第二步：初始化拖动框的信息
                dragItems?.let {
                    for (index in 0 until choices.size) {
                        val dragItem = it[index]
                        dragItem.visibility = View.VISIBLE
                        val imageStatus = resolveItemStatus(choices[index].index, answer)
                        dragItem.setImageInfo(
                            parentPath + choices[index].imagePath,
                            imageStatus
                        )
                    }
                }
                // Lines the choice items up below the left hold's window top.
                setDragViewLocal(idsL[1])
            }
        }

        if (rightHold != null) {
            drag_hold_02.visibility = View.VISIBLE
            drag_hold_02.setItemData(rightHold.text, hasBackground)
            drag_hold_02.post {
                //记录右侧框的位置
                val idsR = IntArray(2)
                drag_hold_02.getLocationInWindow(idsR)
                val rectHoldRight = RectF()
                rectHoldRight.left = idsR[0] - getQuestionRealLeft()
                rectHoldRight.top = idsR[1].toFloat()
                rectHoldRight.right = rectHoldRight.left + holdSize
                rectHoldRight.bottom = rectHoldRight.top + holdSize
                video_interact_drag_pl.setHoldRightLocation(rectHoldRight)
            }
        }
        if (drag_question_audio.visibility == View.VISIBLE) {
            drag_question_audio.post {
                //第三步：记录音频按钮的位置
                val idsAudio = IntArray(2)
                drag_question_audio.getLocationInWindow(idsAudio)
                val rectAudio = RectF()
                rectAudio.left = idsAudio[0] - getQuestionRealLeft()
                rectAudio.top = idsAudio[1].toFloat()
                rectAudio.right = rectAudio.left + audioSize
                rectAudio.bottom = rectAudio.top + audioSize
                video_interact_drag_pl.setAudioLocation(rectAudio)
            }
        }
    }

    /**
     * 16:9铺满的屏幕Question面板动态适配
     */
    private fun updateQuestionRatio() {
        // On screens that are not exactly 16:9, sets the question parent's dimension ratio so it
        // stays 16:9: "H,16:9" on narrower screens, "W,16:9" otherwise.
        if (!DimensionUtils.isExactly16By9(context)) {
            val cl = findViewById<View>(R.id.drag_qestion_parent).layoutParams as? ConstraintLayout.LayoutParams
            cl?.run {
                if (DimensionUtils.isNarrowerThan16By9(context)) {
                    dimensionRatio = "H,16:9"
                } else {
                    dimensionRatio = "W,16:9"
                }
            }
        }
    }

    private fun getQuestionRealLeft(): Float {
        val width = context.resources.displayMetrics.widthPixels
        val height = context.resources.displayMetrics.heightPixels
        // Width that a 16:9 area as tall as the screen would have.
        val layoutWidth = height * 1.7777778f
        // On narrower screens the question area spans the full width, so there is no offset;
        // otherwise the area is centered and the offset is half the spare width.
        return if (!DimensionUtils.isExactly16By9(context) && DimensionUtils.isNarrowerThan16By9(context)) {
            0f
        } else {
            (width - layoutWidth) / 2
        }
    }

    // 移动可见子项
    private fun setDragViewLocal(top: Int) {
        // Example: left hold top 200 and topMarginBase 465 px (155dp at density 3) give a
        // topMargin of 665 for each visible item.
        dragItems?.forEach {
            if (it.visibility == View.VISIBLE) {
                val params = it.layoutParams as? RelativeLayout.LayoutParams
                params?.run {
                    topMargin = topMarginBase + top
                }
            }
        }
    }

    private fun hidePanel() {
        // The base class hooks run around the hide so that subclass bookkeeping brackets the
        // visibility change.
        beforeHidePanel()
        visibility = View.GONE
        afterHidePanel()
    }

    override fun initUI() {
        updateQuestionRatio()
        dragItems = ArrayList<VideoInteractDragItem>().apply {
            add(drag_item_left)
            add(drag_item_mid)
            add(drag_item_right)
        }
        holdSize = DimensionUtils.dpToPx(100f)
        topMarginBase = DimensionUtils.dpToPx(155f)
        audioSize = DimensionUtils.dpToPx(30f)

        // Plays the stem audio and passes a callback that resets the option list to index 0,
        // animates the button and continues with jumpPlayAudio.
        drag_question_audio?.setOnClickListener {
            drag_question_audio.playAudio(stemAudioPath) {
                setCurrentPlayAudioListIndex(0)
                drag_question_audio.startTrumpetAnimation()
                jumpPlayAudio()
            }
        }
    }

    // Gives STATUS_CORRECT when the choice index equals answer.left and STATUS_ERROR when it
    // equals answer.right, and the left check wins if both match; for example, with left 2 and
    // right 0, index 0 gets STATUS_ERROR and index 1 gets STATUS_DEFAULT.
    private fun resolveItemStatus(index: Int, answer: NewVideoInteractQuestionBean.Option): Int {
        return when {
            answer.left != null && index == answer.left -> VideoInteractDragItem.STATUS_CORRECT
            answer.right != null && index == answer.right -> VideoInteractDragItem.STATUS_ERROR
            else -> VideoInteractDragItem.STATUS_DEFAULT
        }
    }
}
