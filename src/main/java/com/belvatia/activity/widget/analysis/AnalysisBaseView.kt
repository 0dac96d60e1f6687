/*
 * Base for answer-analysis views. The constructor inflates a shared container, asks the subclass
 * for a holder through createViewHolder, and places that holder's view in the right-answer frame.
 * refresh2 then fills the shared parts and calls bindViewHolder last. The empty-answer tag, the
 * parsing text and the parsing audio button are shown or hidden from the style value and the
 * question's fields. init() and refresh() start and stop the audio button's frame animation. Both
 * subclass hooks run inside the base constructor, so subclass properties still hold their default
 * values when they are called.
 */
package com.belvatia.activity.widget.analysis

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.data.model.course.NewQuestionListBean.Question
import com.belvatia.activity.data.model.tools.SubjectExerciseBean
import com.belvatia.activity.widget.completion.CompletionView.CompletionBean
import com.belvatia.activity.widget.richtext.RichTextView
import com.belvatia.xxb.composition.R

abstract class AnalysisBaseView<H: AnalysisViewHolder>(parent: ViewGroup,
                                                       /**
                                                        * 样式
                                                        */
                                                       private var style: Int,
                                                       /**
                                                        * 题
                                                        */
                                                       private var question: Question?,
                                                       /**
                                                        * 用户答案
                                                        */
                                                       userAnswer: String?,

                                                       private var completions: List<CompletionBean>?,

                                                       private var clickListener: View.OnClickListener?,

                                                       /**
                                                        * 是否自动播放音频
                                                        */
                                                       private var autoPlay: Boolean?,

                                                       autoExpand: Boolean?,
                                                       /**
                                                        * 同类型题讲解视频列表
                                                        */
                                                       explainVideos: ArrayList<SubjectExerciseBean.ExplainVideo>?) : Analysis {
    /**
     * Decides whether refresh2 calls onStyleChanged; it is called during the base constructor,
     * before subclass fields are initialized.
     */
    open fun isAnimated(): Boolean = true
    protected fun getStyle(): Int = style
    protected fun getCompletions(): List<CompletionBean>? = completions

    protected fun getContext(): Context = context
    protected fun getQuestion(): Question? = question

    /**
     * Set by createHolder; refresh2 depends on it being non-null.
     */
    private var holder: H? = null

    /**
     * Only the field changes; the audio button keeps its old listener until refresh2 runs again.
     */
    protected fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }


    /**
     * Declared before the init block so that it is already set when createHolder inflates with it.
     */
    private val context = parent.context!!
    private var viewHolder: AnalysisContainerHolder? = null

    init {
        // This must run before refresh2, which dereferences holder with !!.
        viewHolder = createHolder(parent)
        refresh2()
    }

    /**
     * This is the root of the shared container, not the subclass holder's view.
     */
    override val view: View
        get() = viewHolder!!.view

    override fun release() {
        viewHolder?.analysisContent?.reset()

    }

    /**
     * Stops the audio animation and shows its first frame, which undoes init().
     */
    override fun refresh() {
        (viewHolder?.audioButton?.drawable as? AnimationDrawable)?.apply {
            stop()
            selectDrawable(0)
        }
    }

    override fun init() {
        (viewHolder?.audioButton?.drawable as? AnimationDrawable)?.apply {
            // The animation loops until refresh() stops it.
            isOneShot = false
            start()
        }
    }

    /**
     * Only onStyleChanged runs here; the empty-answer tag keeps the visibility refresh2 gave it.
     */
    fun setStyle(style: Int) {
        this.style = style
        onStyleChanged()
    }

    fun refresh2() {
        if (isAnimated()) onStyleChanged()
        // A style of 2 shows the "empty answer" tag; any other value hides it.
        if (style == 2) {
            viewHolder?.emptyAnswerTag?.visibility = View.VISIBLE
        } else {
            viewHolder?.emptyAnswerTag?.visibility = View.GONE
        }
        if (TextUtils.isEmpty(question?.parsing)) {
            viewHolder?.analysisContainer?.visibility = View.GONE
        } else {
            viewHolder?.analysisContainer?.visibility = View.VISIBLE
            viewHolder?.analysisContent?.setText(question?.parsing)

            // The click listener is attached only when there is parsing text to show.
            viewHolder?.audioButton?.setOnClickListener(clickListener)
            val audio = question?.parsingAudio
            // The test is true for both null and empty audio: for null, null != false is true, so
            // the button is hidden.
            if (audio?.isEmpty() != false) {
                viewHolder?.audioButton?.visibility = View.GONE
            } else {
                viewHolder?.audioButton?.visibility = View.VISIBLE
                // Auto play works through the same click listener; if that listener is null,
                // nothing plays.
                if (autoPlay == true) viewHolder?.audioButton?.performClick()
            }
        }
        // Runs last, so the subclass binds after the shared views are filled.
        bindViewHolder(holder!!)
    }

    private fun onStyleChanged() {

    }

    abstract fun createViewHolder(parent: ViewGroup): H

    abstract fun bindViewHolder(viewHolder: H)

    /**
     * The layout must contain the right-answer frame, because it is dereferenced with !!; the
     * subclass view is inflated into it without being attached and is then added here.
     */
    fun createHolder(parent: ViewGroup): AnalysisContainerHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.layout_analysis_container, parent, false)
        val analysisHoder = AnalysisContainerHolder(itemView, context, question)
        holder = createViewHolder(analysisHoder.rightAnswerContent!!)
        analysisHoder.rightAnswerContent?.addView(holder!!.view)
        return analysisHoder
    }

    /**
     * Looks up the shared views of the container layout by id.
     */
    class AnalysisContainerHolder(itemView: View, context: Context, private val question: Question?) : AnalysisViewHolder(itemView), View.OnClickListener {
        private val rightAnswerLayout = view.findViewById<ConstraintLayout?>(R.id.right_answer_cl)
        val emptyAnswerTag = view.findViewById<TextView>(R.id.empty_answer_tag_tv)
        val rightAnswerContent = view.findViewById<FrameLayout>(R.id.right_answer_content_fl)
        val analysisContainer = view.findViewById<ConstraintLayout?>(R.id.analysis_container_cl)
        val analysisContent = view.findViewById<RichTextView?>(R.id.analysis_content_tv)
        val audioButton = view.findViewById<ImageView?>(R.id.audio_iv)

        override fun onClick(v: View) {
            question ?: return
        }
        private val parentLayout: LinearLayout? = view.findViewById(R.id.ll_parent)

    }
}
