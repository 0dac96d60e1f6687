/*
 * Runs a drag-and-fill video question: it shows the stem text, a background, optional stem audio,
 * up to four question lines containing blanks, and up to five draggable options. Each question
 * line is rendered through BlankInputTagHandler, and its AnswerPositionListener reports each
 * blank's on-screen centre asynchronously into questionPositions, keyed by question index and then
 * by option oid. DragFillsOptionLayout reports drags back through the callback set in
 * bindCallback. onDragging highlights the blank under the dragged view, and onReleased drops an
 * option only on the blank keyed by its own oid. Filled answers collect in answeredItems, and once
 * their count reaches answerCount the panel finishes after a delay.
 */
package com.belvatia.activity.widget.video.dragfillspanel

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.util.set
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.NewVideoInteractQuestionBean
import com.belvatia.activity.data.store.V6Store
import com.belvatia.activity.extensions.varyTranslationX
import com.belvatia.activity.extensions.varyTranslationY
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.showToast
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.widget.richtext.SimpleRichTextView
import com.belvatia.activity.widget.video.NewVideoQuestionAudioView
import com.belvatia.activity.widget.video.base.BaseVideoInteractOptionPanelView
import com.belvatia.xxb.composition.R as XxbR
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Panel for the drag-fill question type; it acts as the DragFillsActionCallback for its own option
 * layout.
 */
class VideoInteractDragFillsPanel(context: Context) : BaseVideoInteractOptionPanelView(context), DragFillsActionCallback {
    /**
     * Set inside the posted layout block of showDetailOptionPanel before showQuestions runs, so
     * showQuestions can switch question text to white on the plain background.
     */
    private var bgImageEmpty: Boolean = false
    /**
     * Becomes true once the guide animation starts; onResumed calls showDragGuide again only while
     * this is true.
     */
    private var guideShowing = false
    private var animatorSet: AnimatorSet? = null
    private val optionViews = ArrayList<SimpleRichTextView>()
    private val questionViews = ArrayList<SimpleRichTextView>()
    /**
     * Outer key is the question's list index; each QuestionSlot maps an option oid to the screen
     * centre of that option's blank.
     */
    private val questionPositions = SparseArray<QuestionSlot>()
    /**
     * Filled answers keyed by oid; the same array is handed to BlankInputTagHandler so filled
     * blanks render, and its size is compared with answerCount.
     */
    private var answeredItems = SparseArray<DragFillAnswer>()
    /**
     * Defaults for multi-question layouts; showQuestions raises them to 24f and 60dp when there is
     * a single question.
     */
    private var textSize: Float = 20f
    private var answerItemSize: Int = DimensionUtils.dpToPx(40f)
    /**
     * Blank currently highlighted during a drag, or null; onDragging uses it to skip rescanning
     * and onReleased uses it to decide whether to show a wrong result.
     */
    private var lastHighLight: LastHighLight? = null

    /**
     * Sum of the answer list sizes of the questions shown, added up in showQuestions; reaching it
     * ends the question.
     */
    private var answerCount: Int = 0

    /**
     * Returns without doing anything when there is no question bean; the rest is posted so the
     * container's x is measured before margins are derived from it.
     */
    override fun showDetailOptionPanel() {
        val data = getCurrentDataInfo()
        val questionBean = data?.newVideoQuestion ?: return
        resetOptions()
        updateVideoRatio()

        findViewById<ConstraintLayout>(R.id.video_interact_drag_cl).post {
            // The container may no longer be found by the time the posted block runs, so the block
            // stops then.
            findViewById<ConstraintLayout>(R.id.video_interact_drag_cl) ?: return@post
            bgImageEmpty = questionBean.bgImage.isNullOrEmpty()
            if (bgImageEmpty) {
                findViewById<ImageView>(R.id.video_interact_connect_bg).setBackgroundResource(XxbR.color.video_question_bg)
                findViewById<SimpleRichTextView>(R.id.video_interact_drag_main_question_tv).setTextColor(ContextCompat.getColor(context, XxbR.color.white))
            } else {
                XXBImageLoader.instance.displayImage(context, questionBean.parentPath + questionBean.bgImage, findViewById(R.id.video_interact_connect_bg))
                findViewById<SimpleRichTextView>(R.id.video_interact_drag_main_question_tv).setTextColor(ContextCompat.getColor(context, XxbR.color.black_1a))
            }
            val hasAudio = !questionBean.stem_audio.isNullOrEmpty()
            findViewById<NewVideoQuestionAudioView>(R.id.video_interact_connect_player).visibility = if (hasAudio) View.VISIBLE else View.GONE

            // Stem audio plays once right away and again on each tap of the player view.
            val playAction = {
                if (questionBean.stem_audio != null) {
                    findViewById<NewVideoQuestionAudioView>(R.id.video_interact_connect_player).playAudio(questionBean.parentPath + questionBean.stem_audio)
                    findViewById<NewVideoQuestionAudioView>(R.id.video_interact_connect_player).startTrumpetAnimation()
                }
            }
            findViewById<NewVideoQuestionAudioView>(R.id.video_interact_connect_player).setOnClickListener {
                playAction.invoke()
            }
            playAction.invoke()
            // With audio, the player view is offset by the container's x; without it, the stem
            // text starts 50dp right of the container.
            if (hasAudio) {
                moveByMargin(findViewById<NewVideoQuestionAudioView>(R.id.video_interact_connect_player), Gravity.LEFT)
            } else {
                findViewById<SimpleRichTextView>(R.id.video_interact_drag_main_question_tv).x = findViewById<ConstraintLayout>(R.id.video_interact_drag_cl).x + DimensionUtils.dpToPx(50f)
            }
            findViewById<SimpleRichTextView>(R.id.video_interact_drag_main_question_tv).setText(questionBean.stem ?: "", false)

            // showQuestions and showOptions must run first because they fill questionViews and
            // optionViews, which the margin code then reads. Example: one question gets centred,
            // while three questions give the first line a left margin and the last a right margin.
            questionBean.dragFillsBody?.let { body ->
                showQuestions(body.questions)
                showOptions(body.options)
                if (questionBean.dragFillsBody?.questions?.size == 1) {
                    moveByMargin(findViewById(R.id.video_interact_drag_fills_question_one), Gravity.CENTER)
                } else {
                    moveByMargin(findViewById(R.id.video_interact_drag_fills_question_one), Gravity.LEFT)
                    moveByMargin(questionViews[questionViews.size - 1], Gravity.RIGHT)
                }
                if (questionBean.dragFillsBody?.options?.size == 1) {
                    moveByMargin(findViewById(R.id.video_interact_drag_fills_option_one), Gravity.CENTER)
                } else {
                    moveByMargin(findViewById(R.id.video_interact_drag_fills_option_one), Gravity.LEFT)
                    moveByMargin(optionViews[optionViews.size - 1], Gravity.RIGHT)
                }
            }
        }
    }

    override fun bindCallback() {
        // Routes drag and release events from the option layout into onDragging and onReleased.
        findViewById<DragFillsOptionLayout>(R.id.video_interact_drag_vdl).actionCallBack = this
    }

    /**
     * Stops stem audio and the endless guide animation, which would otherwise keep running.
     */
    override fun release() {
        findViewById<NewVideoQuestionAudioView>(R.id.video_interact_connect_player).stopAudio()
        animatorSet?.cancel()
    }

    override fun onShown() {

    }

    override fun getLayoutId(): Int {
        return XxbR.layout.layout_video_interact_option_drag_fills
    }

    override fun getQuestionType(): Int {
        return 22
    }

    override fun onDestroyed() {

    }

    /**
     * Finds a blank whose centre lies inside the dragged view's bounds. Example: view x 100..180
     * and y 260..340 with a blank centre at (150, 300) matches. The break only leaves the inner
     * loop, so a match in a later question replaces an earlier one.
     */
    override fun onDragging(view: View) {
        // 如果拖到了下方起始区域，则去除任何高亮
        if (view.y > findViewById<ConstraintLayout>(R.id.video_interact_drag_question_cl).bottom) {
            setViewHighLight(false)
            lastHighLight = null
            return
        }
        if (questionPositions.size() == 0) {
            return
        }
        // 如果当前移动的View已经和lastHighLight重叠，则高亮不变
        if (lastHighLight != null && lastHighLight!!.lastPosition.x.toFloat() in view.x..(view.x + view.width) &&
            lastHighLight!!.lastPosition.y.toFloat() in view.y..(view.y + view.height)) {
            return
        }
        val padding = DimensionUtils.dpToPx(20f)
        var currentQuesIndex = -1
        var currentAnsIndex = -1
        var position: Position? = null
        for (questionIndex in 0 until questionPositions.size()) {
            val answerPositions = questionPositions[questionIndex].positions
            for (ansIndex in 0 until answerPositions.size()) {
                val key = answerPositions.keyAt(ansIndex)
                val ansPosition = answerPositions[key]
                if (ansPosition == null) {
                    continue
                }
                if (ansPosition.x.toFloat() in view.x..(view.x + view.width) &&
                    ansPosition.y.toFloat() in view.y..(view.y + view.height)) {
                    currentQuesIndex = questionIndex
                    currentAnsIndex = key
                    position = ansPosition
                    break
                }
            }
        }

        // The question index is read back into the data list, which works because showQuestions
        // stores slots under list indices.
        if (currentQuesIndex != -1) {
            val quest = getCurrentDataInfo()?.newVideoQuestion?.dragFillsBody?.questions?.get(currentQuesIndex)
            if (quest == null || position == null) {
                return
            }
            lastHighLight = LastHighLight(currentQuesIndex, currentAnsIndex, quest, position)
            setViewHighLight(true)
        } else {
            setViewHighLight(false)
            lastHighLight = null
        }
    }

    /**
     * Audio is stopped when the panel resumes; the guide is shown again only if it was running,
     * and by then the stored seen flag sends showDragGuide to its hiding branch.
     */
    override fun onResumed() {
        findViewById<NewVideoQuestionAudioView>(R.id.video_interact_connect_player).stopIfPlaying()
        if (!guideShowing) {
            return
        }
        showDragGuide()
    }

    override fun onHidden() {

    }

    override fun onReset() {

    }

    override fun pauseAudio() {
        findViewById<NewVideoQuestionAudioView>(R.id.video_interact_connect_player).stopPlayback()
    }

    /**
     * Runs on the main thread. Only the blank keyed by the dragged view's tag oid is tested, with
     * strict bounds. Example: tag 3, with a blank keyed 3 at (150, 300) and the view spanning x
     * 100..180 and y 260..340, hides the view and calls fillAnswer(index, text, 3).
     */
    override fun onReleased(view: View, x: Float, y: Float) {
        MainScope().launch {
            if (questionPositions.size() == 0) {
                showToast(context, "问题数据出错了...")
                return@launch
            }
            val desX = view.x + view.width
            val desY = view.y + view.height
            // A view with no Int tag uses -1.
            val oid = (view.tag as? Int ?: -1)
            for (index in 0 until questionPositions.size()) {
                val answer = questionPositions[index].positions[oid]
                if (answer == null) {
                    continue
                }
                if (answer.x > view.x && answer.x < desX && answer.y > view.y && answer.y < desY) {
                    view.visibility = View.INVISIBLE
                    fillAnswer(index, (view as? SimpleRichTextView)?.text?.toString() ?: "null", oid)
                    return@launch
                }
            }
            // A release that misses its own blank while another blank is highlighted counts as a
            // wrong answer, and the highlight is cleared.
            if (getLastHighLightItem() != null) {
                showAnswerResult(false)
                setViewHighLight(false)
                setLastHighLightItem(null)
            }
        }
    }

    /**
     * Indices outside the shown question views end in a toast; an oid that is already answered is
     * rejected with a toast.
     */
    private fun fillAnswer(questionIndex: Int, value: String, oid: Int) {
        if (questionIndex < 0 || questionIndex >= questionViews.size) {
            showToast(context, "没有找到答案哦～")
            return
        }
        val view = questionViews[questionIndex]
        val current = getCurrentDataInfo()?.newVideoQuestion?.dragFillsBody?.questions?.get(questionIndex)
        if (current != null) {
            if (answeredItems[oid] == null) {
                val answer = DragFillAnswer(value, oid, true)
                answeredItems[oid] = answer
                // Re-renders the whole question line with every filled answer, so blanks already
                // filled stay filled.
                view.setText(current.text, false, BlankInputTagHandler(context, current.answer, null, answeredItems, answerItemSize))
                addAnswerView(questionIndex, oid)
                // Example: two questions with 2 and 1 blanks give answerCount 3; the third
                // distinct oid finishes the question, and the earlier ones play the combo sound.
                if (answeredItems.size() == answerCount) {
                    finishAfterDelay()
                } else {
                    playRight(XxbR.raw.combo_01) {
                    }
                }
            } else {
                showToast(context, "已经存在该选项了")
            }
        }
    }

    /**
     * Marks the question answered at once, waits 2000 ms so the result stays visible, then clears
     * state, hides the panel and notifies the host.
     */
    private fun finishAfterDelay() {
        MainScope().launch {
            setAnswerFinished(true)
            delay(2000)
            clearState()
            visibility = View.GONE
            notifyFinished()
        }
    }

    /**
     * Places a square copy of the option over its filled blank. Example: centre (150, 300), size
     * 120px and padding 4 give x = 150 - 60 - 4 = 86 and y = 240; answerItemSize / 2 is integer
     * division.
     */
    private fun addAnswerView(questionIndex: Int, oid: Int) {
        val ansView = SimpleRichTextView(context)
        val padding = DimensionUtils.dpToPx(2f)
        ansView.layoutParams = ViewGroup.LayoutParams(answerItemSize, answerItemSize)
        questionPositions[questionIndex].positions[oid]?.let { position ->
            ansView.x = (position.x * 1.0f) - answerItemSize / 2 - padding
            ansView.y = (position.y * 1.0f) - answerItemSize / 2
            ansView.setBackgroundResource(XxbR.drawable.bg_white_12dp)
        }
        ansView.setPadding(0, 0, 0, padding)
        ansView.textSize = textSize
        ansView.setTextColor(ContextCompat.getColor(context, XxbR.color.black_1a))
        ansView.typeface = Typeface.DEFAULT_BOLD
        ansView.gravity = Gravity.CENTER
        // The view is added once for each option whose oid matches, which adds nothing when no
        // option matches.
        getCurrentDataInfo()?.newVideoQuestion?.dragFillsBody?.options?.forEach {
            if (oid == it.oid) {
                ansView.setText(it.text, false)
                ansView.setBackgroundResource(XxbR.drawable.bg_video_interact_drag_item_right)
                findViewById<DragFillsOptionLayout>(R.id.video_interact_drag_vdl).addView(ansView)
            }
        }
    }

    /**
     * An empty list leaves the previous views and positions untouched.
     */
    private fun showQuestions(questions: List<NewVideoInteractQuestionBean.DragFillsQuestion>) {
        if (questions.isEmpty()) {
            return
        }
        questionViews.clear()
        questionPositions.clear()
        val questionTvs = arrayOf(
            findViewById<SimpleRichTextView>(R.id.video_interact_drag_fills_question_one),
            findViewById<SimpleRichTextView>(R.id.video_interact_drag_fills_question_two),
            findViewById<SimpleRichTextView>(R.id.video_interact_drag_fills_question_three),
            findViewById<SimpleRichTextView>(R.id.video_interact_drag_fills_question_four)
        )
        // The larger text and blank size are set before any line is rendered, so
        // BlankInputTagHandler and addAnswerView use them.
        if (questions.size == 1) {
            textSize = 24f
            questionTvs[0].textSize = textSize
            answerItemSize = DimensionUtils.dpToPx(60f)

        }
        questions.forEachIndexed { index, question ->
            val pos = QuestionSlot().also {
                it.answerIndex = question.index
            }
            // Only four question views exist; questions past the fourth still get a slot but no
            // view and add nothing to answerCount.
            if (index < 4) {
                val view = questionTvs[index]
                view.visibility = View.VISIBLE
                if (bgImageEmpty) {
                    view.setTextColor(ContextCompat.getColor(context, XxbR.color.white))
                }
                view.setText(question.text, false, BlankInputTagHandler(
                    context,
                    question.answer,
                    AnswerPositionListener(view, pos, this, questionTvs),
                    null,
                    answerItemSize
                ))
                questionViews.add(view)
                answerCount += question.answer.size
            }
            // Stored under the list index, the same index onDragging and onReleased use to look up
            // the question.
            questionPositions[index] = pos
        }
    }

    /**
     * Each visible option's tag is set to its oid, which onReleased and showDragGuide read back;
     * options past the fifth are ignored.
     */
    private fun showOptions(options: List<NewVideoInteractQuestionBean.DragFillsOption>) {
        if (options.isEmpty()) {
            return
        }
        optionViews.clear()
        val optionTvs = arrayOf(
            findViewById<SimpleRichTextView>(R.id.video_interact_drag_fills_option_one),
            findViewById<SimpleRichTextView>(R.id.video_interact_drag_fills_option_two),
            findViewById<SimpleRichTextView>(R.id.video_interact_drag_fills_option_three),
            findViewById<SimpleRichTextView>(R.id.video_interact_drag_fills_option_four),
            findViewById<SimpleRichTextView>(R.id.video_interact_drag_fills_option_five)
        )
        options.forEachIndexed { index, option ->
            if (index < 5) {
                optionTvs[index].tag = option.oid
                optionTvs[index].visibility = View.VISIBLE
                optionTvs[index].setText(option.text, false)
                optionViews.add(optionTvs[index])
            }
        }
        // -1 when the first option has no oid tag, for example when the list was empty.
        firstOptionOid = findViewById<SimpleRichTextView>(R.id.video_interact_drag_fills_option_one).tag as? Int ?: -1
    }

    /**
     * Screen point in pixels with value equality.
     */
    class Position(val x: Int, val y: Int) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Position) return false
            if (x != other.x) return false
            if (y != other.y) return false
            return true
        }
        override fun hashCode(): Int {
            var result = x
            result = 31 * result + y
            return result
        }
        override fun toString(): String {
            return "Position(x=$x, y=$y)"
        }
    }

    /**
     * Question index, option oid, question data and blank centre of the current highlight.
     */
    class LastHighLight(val index: Int, val oid: Int, val data: NewVideoInteractQuestionBean.DragFillsQuestion?, val lastPosition: Position) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is LastHighLight) return false
            if (index != other.index) return false
            if (oid != other.oid) return false
            if (data != other.data) return false
            if (lastPosition != other.lastPosition) return false
            return true
        }

        override fun hashCode(): Int {
            var result = index
            result = 31 * result + oid
            result = 31 * result + (data?.hashCode() ?: 0)
            result = 31 * result + lastPosition.hashCode()
            return result
        }

        override fun toString(): String {
            return "LastHighLight(index=$index, oid=$oid, data=$data, lastPosition=$lastPosition)"
        }
    }

    /**
     * Blank centres of one question, keyed by oid.
     */
    class QuestionSlot {
        /**
         * Copied from the question's own index field; nothing shown reads it.
         */
        var answerIndex = -1
        val positions = SparseArray<Position>()
    }

    /**
     * Fills a QuestionSlot as BlankInputTagHandler lays out blanks.
     */
    class AnswerPositionListener(private val view: SimpleRichTextView, private val slot: QuestionSlot, private val panel: VideoInteractDragFillsPanel, private val views: Array<SimpleRichTextView>) : BlankInputTagHandler.BlankFillListener {
        override fun onBlankFilled(oid: Int, offsetX: Int, offsetY: Int) {
            // Posted so the view is laid out before its screen location is read. Example: location
            // (200, 500), offsetX 30 and item size 120 give (290, 560); y is the view top plus
            // half the item size. Once the first option's blank is known, the drag guide can
            // start.
            view.post {
                val location = IntArray(2)
                view.getLocationOnScreen(location)
                slot.positions.put(oid, Position(location[0] + offsetX + panel.getAnswerItemValue() / 2, location[1] + panel.getAnswerItemValue() / 2))
                if (oid == panel.firstOptionOid) {
                    panel.showDragGuide()
                }
            }
        }
    }

    /**
     * One answer entry for BlankInputTagHandler: the text of a filled blank, or just a highlight
     * flag in setViewHighLight.
     */
    class DragFillAnswer(var text: String = "", var oid: Int = -1, var answerRight: Boolean = false, var highLight: Boolean = false) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DragFillAnswer) return false
            if (text != other.text) return false
            if (oid != other.oid) return false
            if (answerRight != other.answerRight) return false
            if (highLight != other.highLight) return false
            return true
        }

        override fun hashCode(): Int {
            var result = text.hashCode()
            result = 31 * result + oid
            result = 31 * result + (if (answerRight) 1 else 0)
            result = 31 * result + (if (highLight) 1 else 0)
            return result
        }

        override fun toString(): String {
            return "Answer(text=$text, oid=$oid, answerRight=$answerRight, highLight=$highLight)"
        }
    }

    /**
     * Oid of the first option view, which AnswerPositionListener compares with to trigger the
     * guide.
     */
    private var firstOptionOid = -1

    /**
     * Does nothing while the first option is hidden. The first time, it loops a hand image between
     * its place and the first option's blank, then saves the seen flag. Later calls hide the hand
     * and bring the first option to the front.
     */
    @SuppressLint("WrongConstant")
    private fun showDragGuide() {
        if (findViewById<SimpleRichTextView>(R.id.video_interact_drag_fills_option_one).visibility == View.GONE) {
            return
        }
        if (!V6Store.instance.seenDragFillsGuide) {
            setDragGuideShow(View.VISIBLE)
            findViewById<ImageView>(R.id.video_interact_drag_fills_guide_hand).post xx@{
                findViewById<ImageView>(R.id.video_interact_drag_fills_guide_hand) ?: return@xx
                findViewById<SimpleRichTextView>(R.id.video_interact_drag_fills_option_one).let { option ->
                    val oid = option.tag as? Int ?: -1
                    var startX = -1
                    var startY = -1
                    // The last question holding that oid wins; with no match the target stays -1.
                    for (index in 0 until questionPositions.size()) {
                        val questionSlot = questionPositions[index]
                        val pos = questionSlot.positions[oid]
                        if (pos != null) {
                            startX = pos.x
                            startY = pos.y
                        }
                    }

                    // Each axis runs from zero offset to the distance to the target, reversing
                    // endlessly with a 2000 ms duration.
                    val animatorX = findViewById<ImageView>(R.id.video_interact_drag_fills_guide_hand).varyTranslationX(0f, startX - findViewById<ImageView>(R.id.video_interact_drag_fills_guide_hand).x)
                    animatorX.repeatCount = ValueAnimator.INFINITE
                    animatorX.repeatMode = ValueAnimator.REVERSE
                    val animatorY = findViewById<ImageView>(R.id.video_interact_drag_fills_guide_hand).varyTranslationY(0f, startY - findViewById<ImageView>(R.id.video_interact_drag_fills_guide_hand).y)
                    animatorY.repeatCount = ValueAnimator.INFINITE
                    animatorY.repeatMode = ValueAnimator.REVERSE
                    animatorSet = AnimatorSet()
                    animatorSet!!.playTogether(animatorX, animatorY)
                    animatorSet!!.setDuration(2000).start()
                    guideShowing = true
                    V6Store.instance.saveSeenDragFillsGuide(true)
                }
            }
        } else {
            setDragGuideShow(View.GONE)
            findViewById<SimpleRichTextView>(R.id.video_interact_drag_fills_option_one).bringToFront()
            guideShowing = false
        }
    }

    private fun setDragGuideShow(visible: Int) {
        findViewById<ImageView>(R.id.video_interact_drag_fills_guide_hand).visibility = visible
    }

    /**
     * Adds the container's x to the existing margins, so the view moves by the container's offset;
     * views without margin params are left alone. Example: container x 120 turns a 16px left
     * margin into 136.
     */
    private fun moveByMargin(view: View, gravity: Int, extra: Int = 0) {
        (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            when (gravity) {
                Gravity.LEFT -> leftMargin += findViewById<ConstraintLayout>(R.id.video_interact_drag_cl).x.toInt() + extra
                Gravity.RIGHT -> rightMargin += findViewById<ConstraintLayout>(R.id.video_interact_drag_cl).x.toInt()
                Gravity.CENTER -> {
                    leftMargin += findViewById<ConstraintLayout>(R.id.video_interact_drag_cl).x.toInt()
                    rightMargin += findViewById<ConstraintLayout>(R.id.video_interact_drag_cl).x.toInt()
                }
            }
        }
    }

    /**
     * Re-renders the highlighted question line with a single highlighted entry, or with an empty
     * array to clear it. It does nothing when lastHighLight is null, so callers clear the field
     * only after calling it.
     */
    private fun setViewHighLight(highLight: Boolean) {
        lastHighLight?.let {
            val oidPos = SparseArray<DragFillAnswer>()
            if (highLight) {
                oidPos.put(it.oid, DragFillAnswer(oid = it.oid, highLight = true))
            }
            val view = questionViews[it.index]
            view.setText(it.data!!.text, false, BlankInputTagHandler(context, it.data!!.answer, null, oidPos, answerItemSize))
        }
    }

    /**
     * On non-pad devices, the container keeps a 16:9 ratio, with H or W chosen depending on
     * whether the screen is exactly 16:9.
     */
    private fun updateVideoRatio() {
        if (!DimensionUtils.isPad(context)) {
            (findViewById<ConstraintLayout>(R.id.video_interact_drag_cl).layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                if (DimensionUtils.isExactly16By9(context)) {
                    dimensionRatio = "H,16:9"
                } else {
                    dimensionRatio = "W,16:9"
                }
            }
        }
    }

    fun getTextSize(): Float {
        return textSize
    }

    fun setTextSize(textSize: Float) {
        this.textSize = textSize
    }

    /**
     * Blank size in pixels, read by AnswerPositionListener to centre positions.
     */
    fun getAnswerItemValue(): Int {
        return answerItemSize
    }

    fun setAnswerItemValue(answerItemValue: Int) {
        this.answerItemSize = answerItemValue
    }

    /**
     * Used by onReleased to check for a highlight and then clear it.
     */
    fun getLastHighLightItem(): LastHighLight? {
        return lastHighLight
    }

    fun setLastHighLightItem(lastHighLightItem: LastHighLight?) {
        this.lastHighLight = lastHighLightItem
    }
}
