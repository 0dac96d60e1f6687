/*
 * Runs a matching exercise inside a video: one horizontal list holds question items and the other
 * holds option items, and the learner links each question to an option. showDetailOptionPanel
 * resets all state and then, once layout has run, binds the background, the stem audio and text,
 * and both adapters. The click listeners keep at most one pending pick per list; when one side is
 * picked and an item on the other side is clicked, verifyAnswer compares the option's oid with the
 * question's answer. Each correct pair stores a ConnectLine keyed by the question's qid, and draw
 * paints these lines over the children. The panel completes and hides itself once matchedCount
 * reaches the number of questions.
 */
package com.belvatia.activity.widget.video.connectpanel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.NewVideoInteractQuestionBean
import com.belvatia.activity.extensions.dpToPx
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.widget.richtext.SimpleRichTextView
import com.belvatia.activity.widget.video.NewVideoQuestionAudioView
import com.belvatia.activity.widget.video.base.BaseVideoInteractOptionPanelView
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VideoInteractConnectPanel(context: Context) : BaseVideoInteractOptionPanelView(context) {


    override fun getLayoutId(): Int {
        return com.belvatia.xxb.composition.R.layout.layout_video_interact_option_connect
    }

    /**
     * Two instances of the same adapter type, one per list; showDetailOptionPanel later sets
     * imageBaseUrl and the click listeners, and the click handlers toggle dimUnselected.
     */
    private val questionAdapter = ConnectPanelAdapter(mutableListOf())
    private val optionAdapter = ConnectPanelAdapter(mutableListOf())
    /**
     * The question currently picked; isFirstClick is true when it opened a pair and false when it
     * completed one.
     */
    private var selectedQuestion: ConnectQuestionItem? = null
    private var selectedOption: ConnectOptionItem? = null
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Keyed by question qid, so each question carries at most one line; draw reads this array, and
     * resetConnectState empties it.
     */
    private val connectedLines = SparseArray<ConnectLine>()
    /**
     * Counts correct pairs; the completion check compares it with the size of the question list.
     */
    private var matchedCount = 0

    init {
        linePaint.color = Color.parseColor("#00D0A9")
        // The stroke is 2 dp converted to pixels, so the lines keep the same visual width on every
        // screen density.
        linePaint.strokeWidth = 2.dpToPx().toFloat()
        linePaint.strokeCap = Paint.Cap.ROUND
    }

    override fun onShow() {

    }

    override fun onHide() {

    }

    override fun onReset() {
    }

    override fun getQuestionType(): Int {
        return 21
    }

    override fun showDetailOptionPanel() {
        val dataInfo = currentDataInfo ?: return
        val connectQuestion = dataInfo.newVideoQuestion ?: return
        clearSelectBorderView()
        // Sets every item back to state 0 and drops selections, lines and the count, so a panel
        // shown again starts with no matches.
        resetConnectState()
        // post runs after layout has finished; the null check stops the binding if the container
        // is no longer found by then.
        findViewById<ConstraintLayout>(R.id.video_interact_connect_cl).post {
            if (findViewById<ConstraintLayout>(R.id.video_interact_connect_cl) == null) {
                return@post
            }

            // With no background image, the panel uses a plain colour background and white stem
            // text; otherwise it loads parentPath + bgImage and uses dark text.
            val skipDecorate = connectQuestion.bgImage.isNullOrEmpty()
            if (skipDecorate) {
                findViewById<ImageView>(R.id.video_interact_connect_bg)
                    .setBackgroundResource(com.belvatia.xxb.composition.R.color.video_question_bg)
            } else {
                XXBImageLoader.instance
                    .displayImage(
                        context,
                        connectQuestion.parentPath + connectQuestion.bgImage,
                        findViewById<ImageView>(R.id.video_interact_connect_bg)
                    )
            }

            findViewById<NewVideoQuestionAudioView>(R.id.video_interact_connect_player).visibility =
                if (connectQuestion.stem_audio.isNullOrEmpty()) View.GONE else View.VISIBLE
            // A tap plays parentPath + stem_audio and starts the speaker animation, but only when
            // stem_audio is not null.
            findViewById<NewVideoQuestionAudioView>(R.id.video_interact_connect_player).setOnClickListener {
                if (connectQuestion.stem_audio != null) {
                    findViewById<NewVideoQuestionAudioView>(R.id.video_interact_connect_player)
                        .playAudio(connectQuestion.parentPath + connectQuestion.stem_audio)
                    findViewById<NewVideoQuestionAudioView>(R.id.video_interact_connect_player)
                        .startTrumpetAnimation()
                }
            }

            val autoPlaySound = !connectQuestion.stem_audio.isNullOrEmpty()

            // Auto-play clicks the player 500 ms after binding, so it takes the same path as a
            // manual tap.
            if (autoPlaySound) {
                MainScope().launch {
                    delay(500)
                    findViewById<NewVideoQuestionAudioView>(R.id.video_interact_connect_player)?.callOnClick()
                }
            }

            // With audio, the player's left margin is shifted by the container's x. Without audio,
            // the stem text is placed at container x + 50 dp; for example, x = 120 px at density 2
            // gives 220 px.
            if (autoPlaySound) {
                adjustLineMargins(findViewById(R.id.video_interact_connect_player), Gravity.LEFT)
            } else {
                findViewById<SimpleRichTextView>(R.id.video_interact_main_question_tv).x =
                    findViewById<ConstraintLayout>(R.id.video_interact_connect_cl).x + DimensionUtils.dpToPx(50f)
            }
            questionAdapter.imageBaseUrl = connectQuestion.parentPath
            optionAdapter.imageBaseUrl = connectQuestion.parentPath
            //处理题目
            findViewById<SimpleRichTextView>(R.id.video_interact_main_question_tv).setText(
                connectQuestion.stem ?: "",false
            )
            if (skipDecorate) {
                findViewById<SimpleRichTextView>(R.id.video_interact_main_question_tv)
                    .setTextColor(ContextCompat.getColor(context,com.belvatia.xxb.composition.R.color.white))
            }else{
                findViewById<SimpleRichTextView>(R.id.video_interact_main_question_tv)
                    .setTextColor(ContextCompat.getColor(context,com.belvatia.xxb.composition.R.color.black_1a))
            }
            findViewById<RecyclerView>(R.id.video_interact_main_question_rlv).layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            findViewById<RecyclerView>(R.id.video_interact_main_option_rlv).layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)


            if (connectQuestion.connectBody != null) {
                findViewById<RecyclerView>(R.id.video_interact_main_question_rlv).adapter =
                    questionAdapter
                questionAdapter.replaceData(connectQuestion.connectBody!!.questions)
                // Question clicks first stop any stem audio, then either complete a pending option
                // pick or become the pending question pick.
                questionAdapter.setOnItemClickListener { _, view, position ->
                    findViewById<NewVideoQuestionAudioView>(R.id.video_interact_connect_player).stopIfPlaying()
                    val clickData =
                        questionAdapter.data[position] as? NewVideoInteractQuestionBean.ConnectQuestion
                            ?: return@setOnItemClickListener
                    // Only idle items react. Items that are selected (1), wrong (2) or matched (3)
                    // ignore clicks, so an item marked wrong stays locked.
                    if (clickData.currentState != 0) {
                        return@setOnItemClickListener
                    }
                    //选项匹配验证
                    if (selectedOption != null && selectedOption!!.option.currentState == 1) {
                        selectedQuestion = ConnectQuestionItem(clickData, view, position)
                        verifyAnswer()
                        return@setOnItemClickListener
                    }
                    if (clickData.currentState == 0) {
                        //选项切换选中状态
                        if (selectedQuestion != null && selectedQuestion!!.question.currentState == 1) {
                            (questionAdapter.data[selectedQuestion!!.position] as? NewVideoInteractQuestionBean.ConnectQuestion)?.currentState =
                                0
                        }
                        clickData.currentState = 1
                        selectedQuestion = ConnectQuestionItem(clickData, view, position, true)
                        // The list stays dimmed while a pick is pending; setLastClickQuestionState
                        // turns dimming off after verification.
                        questionAdapter.dimUnselected = true
                        questionAdapter.notifyDataSetChanged()
                    }
                }

                findViewById<RecyclerView>(R.id.video_interact_main_option_rlv).adapter =
                    optionAdapter
                optionAdapter.replaceData(connectQuestion.connectBody!!.options)
                // Mirrors the question listener with the roles swapped: an option either completes
                // a pending question pick or becomes the pending option pick.
                optionAdapter.setOnItemClickListener { _, view, position ->
                    findViewById<NewVideoQuestionAudioView>(R.id.video_interact_connect_player).stopIfPlaying()
                    val clickData =
                        optionAdapter.data[position] as? NewVideoInteractQuestionBean.ConnectOption
                            ?: return@setOnItemClickListener
                    if (clickData.currentState != 0) {
                        return@setOnItemClickListener
                    }
                    //选项匹配验证
                    if (selectedQuestion != null && selectedQuestion!!.question.currentState == 1) {
                        selectedOption = ConnectOptionItem(clickData, view, position)
                        verifyAnswer()
                        return@setOnItemClickListener
                    }
                    if (clickData.currentState == 0) {
                        //选项切换选中状态
                        if (selectedOption != null && selectedOption!!.option.currentState == 1) {
                            (optionAdapter.data[selectedOption!!.position] as NewVideoInteractQuestionBean.ConnectOption).currentState =
                                0
                        }
                        clickData.currentState = 1
                        selectedOption = ConnectOptionItem(clickData, view, position, true)
                        optionAdapter.dimUnselected = true
                        optionAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun clearHighLightView() {
    }

    /**
     * A ViewGroup that is marked will-not-draw skips draw, so the override that paints the lines
     * only runs after this call.
     */
    override fun enableDrawing() {
        setWillNotDraw(false)
    }

    override fun pauseAudio() {
        findViewById<NewVideoQuestionAudioView>(R.id.video_interact_connect_player).stopPlayback()
    }

    private fun verifyAnswer() {
        // Both picks must be present; if either is null, nothing happens.
        val questionItem = selectedQuestion ?: return
        val optionItem = selectedOption ?: return
        // For example, a question whose answer is 4 matches the option with oid 4 but not the one
        // with oid 5.
        val isCorrect = optionItem.option.oid == questionItem.question.answer
        if (isCorrect) {
            setLastClickQuestionState(true)
            setLastClickOptionState(true)
            // A question that already has a line gets no second one, although both items are still
            // set to state 3.
            if (connectedLines[questionItem.question.qid] == null) {
                val line = ConnectLine()
                // The positions are measured in a post so the item views have their final size and
                // location. clearSelection and the count update also run inside it, so
                // selectedOption is still set when it is read here.
                questionItem.itemView.post {
                    val posArray = IntArray(2)
                    val panelPos = IntArray(2)
                    getLocationOnScreen(panelPos)
                    questionItem.itemView.getLocationOnScreen(posArray)
                    // The start point is the bottom centre of the question item, 2 px up. The end
                    // point is the top centre of the option item, 2 px down. All values are pixels
                    // relative to this panel.
                    line.startX = (posArray[0] - panelPos[0]) * 1.0f + questionItem.itemView.width / 2
                    line.startY = (posArray[1] - panelPos[1]) * 1.0f + questionItem.itemView.height - 2
                    val optionView = selectedOption!!.itemView
                    optionView.getLocationOnScreen(posArray)
                    // Example: the panel sits at screen (0, 100) and the option is 80 px wide at
                    // (200, 500). This gives endX = 240 and endY = 402. Note that width / 2 uses
                    // integer division.
                    line.endX = (posArray[0] - panelPos[0]) * 1.0f + optionView.width / 2
                    line.endY = (posArray[1] - panelPos[1]) * 1.0f + 2
                    connectedLines.put(selectedQuestion!!.question.qid, line)
                    // Requests a redraw so draw paints the new line.
                    invalidate()
                    playSoundEffect(com.belvatia.xxb.composition.R.raw.combo_01) {

                    }
                    clearSelection()
                    matchedCount += 1
                    // With three questions, the third correct pair completes the exercise; the
                    // panel then hides after 1.5 s through hidePanel.
                    if (matchedCount == questionAdapter.data.size) {
                        markCompleted(true)
                        MainScope().launch {
                            markCompleted(true)
                            delay(1500)
                            hidePanel()
                        }
                    }
                }
            }
        } else {
            // On a wrong pair, the item picked first returns to idle and the item that completed
            // the pair becomes wrong. Clearing both picks means the next click starts a new pair.
            showAnswerResult(false)
            setLastClickQuestionState(false)
            setLastClickOptionState(false)
            clearSelection()
        }
    }

    /**
     * The states, selections, count and lines are reset only when connectBody exists; otherwise
     * they stay as they were.
     */
    private fun resetConnectState() {
        val dataInfo = currentDataInfo ?: return
        val connectQuestion = dataInfo.newVideoQuestion ?: return
        connectQuestion.connectBody?.run {
            options.forEach {
                it.currentState = 0
            }
            questions.forEach {
                it.currentState = 0
            }
            selectedQuestion = null
            selectedOption = null
            matchedCount = 0
            connectedLines.clear()
        }
    }

    private fun clearSelection() {
        selectedOption = null
        selectedQuestion = null
    }

    /**
     * Writes the final state back into the adapter's data at the stored position, then removes
     * dimming and rebinds every row.
     */
    private fun setLastClickOptionState(isCorrect: Boolean) {
        if (selectedOption != null) {
            (optionAdapter.data[selectedOption!!.position] as? NewVideoInteractQuestionBean.ConnectOption)?.let {
                it.currentState =
                    if (isCorrect) 3 else idleOrWrongState(selectedOption!!.isFirstClick)
                optionAdapter.dimUnselected = false
                optionAdapter.notifyDataSetChanged()
            }
        }

    }

    private fun setLastClickQuestionState(isCorrect: Boolean) {
        if (selectedQuestion != null) {
            (questionAdapter.data[selectedQuestion!!.position] as? NewVideoInteractQuestionBean.ConnectQuestion)?.let {
                it.currentState =
                    if (isCorrect) 3 else idleOrWrongState(selectedQuestion!!.isFirstClick)
                questionAdapter.dimUnselected = false
                questionAdapter.notifyDataSetChanged()
            }
        }
    }

    // item states: 0 idle, 1 selected, 2 wrong, 3 matched
    private fun idleOrWrongState(isFirstClick: Boolean): Int {
        // The item that opened the pair becomes clickable again, while the item that completed it
        // is locked as wrong.
        return if (isFirstClick) 0 else 2
    }

    /**
     * prepareHide runs before the view becomes GONE, and afterHide runs after it.
     */
    private fun hidePanel() {
        prepareHide()
        visibility = View.GONE
        afterHide()
    }

    /**
     * super.draw runs first, so the lines are painted above the child views. The SparseArray is
     * walked by index, and keyAt maps each index back to its qid key.
     */
    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        if (canvas != null && connectedLines.size() > 0) {
            for (index in 0 until connectedLines.size()) {
                val connectedLine = connectedLines[connectedLines.keyAt(index)]
                if (connectedLine != null) {
                    canvas.drawLine(
                        connectedLine.startX,
                        connectedLine.startY,
                        connectedLine.endX,
                        connectedLine.endY,
                        linePaint
                    )
                }
            }
        }
    }

    /**
     * Stops the stem audio through stopAudio, unlike pauseAudio, which calls stopPlayback.
     */
    override fun release() {
        findViewById<NewVideoQuestionAudioView>(R.id.video_interact_connect_player).stopAudio()
    }

    /**
     * End points of one drawn line, in pixels relative to the panel.
     */
    class ConnectLine {
        var startX = 0f
        var startY = 0f
        var endX = 0f
        var endY = 0f
    }

    /**
     * A snapshot of one clicked option: its data, its row view (used later to measure the line end
     * point), its adapter position, and whether it opened the pair.
     */
    data class ConnectOptionItem(
        val option: NewVideoInteractQuestionBean.ConnectOption,
        val itemView: View,
        val position: Int,
        val isFirstClick: Boolean = false
    ) {
        override fun toString(): String {
            return "RecordOptionItem(data=$option, itemView=$itemView, position=$position, isFirstLick=$isFirstClick)"
        }
    }

    /**
     * The question-side counterpart of ConnectOptionItem; its row view gives the line's start
     * point.
     */
    data class ConnectQuestionItem(
        val question: NewVideoInteractQuestionBean.ConnectQuestion,
        val itemView: View,
        val position: Int,
        val isFirstClick: Boolean = false
    ) {
        override fun toString(): String {
            return "RecordQuestionItem(data=$question, itemView=$itemView, position=$position, isFirstLick=$isFirstClick)"
        }
    }

    /**
     * Adds the container's x, truncated to an int, onto the existing margin instead of replacing
     * it; for example, x = 36.7 adds 36 px. Gravity values other than the three listed leave the
     * margins unchanged, and views without MarginLayoutParams are skipped.
     */
    private fun adjustLineMargins(recordView: View, gravity: Int) {
        val layoutParams = recordView.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val marginOffset = findViewById<ConstraintLayout>(R.id.video_interact_connect_cl).x.toInt()

        when (gravity) {
            Gravity.LEFT -> {
                layoutParams.leftMargin += marginOffset
            }
            Gravity.RIGHT -> {
                layoutParams.rightMargin += marginOffset
            }
            Gravity.CENTER -> {
                layoutParams.leftMargin += marginOffset
                layoutParams.rightMargin += marginOffset
            }
        }

    }
}
