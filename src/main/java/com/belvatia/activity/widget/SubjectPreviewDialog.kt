/*
 * A ConstraintLayout overlay that holds a drop-down panel with a six-column grid of numbered
 * question cells. The panel slides down over a translucent mask and slides back up. bindQuestions
 * must run first. It stores the list, the mode and the TextView whose end arrow follows the panel
 * state, builds the adapter, computes panelHeight and sets bound, which togglePanel and showPanel
 * require. expandPanel and collapsePanel animate the panel's translationY between -panelHeight and
 * 0 and share the panelState and animating flags, so a new animation cannot start while one is
 * running. Tapping a cell, the submit button or the mask collapses the panel and forwards the
 * event to questionClickListener.
 */
package com.belvatia.activity.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvatia.activity.R as ActivityR
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R

class SubjectPreviewDialog(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private var indexTextView: TextView? = null
    private var questionResults : List<QLogBean>? = null
    private var questionAdapter: QuestionGridAdapter? = null
    private var panelAnimator : ObjectAnimator? = null
    var questionClickListener: QuestionClickListener? = null
    /**
     * Set three times: this default, then the XML attribute in init, then the mode passed to
     * bindQuestions.
     */
    private var mode = MODE_ANALYSIS
    /**
     * Stays false until bindQuestions has built the grid and set panelHeight. Without it,
     * togglePanel and showPanel could animate with a height of 0.
     */
    private var bound = false
    private val maskColor = Color.parseColor("#4d000000")    // alpha 30%
    /**
     * Both animation listeners change panelState. Expand sets it to 1 when its animation starts,
     * and collapse sets it to 0 when its animation starts.
     */
    private var panelState = 0      //展开状态 0未展开 1展开
    private var animating = false   //正在动画
    private var panelHeight = 0     //面板高度

    init {
        val typedArray = context.obtainStyledAttributes(attrs, ActivityR.styleable.SubjectPreviewDialog)
        // 第一个属性为模式
        mode = typedArray.getInt(0, MODE_ANALYSIS)
        typedArray.recycle()

        LayoutInflater.from(context).inflate(R.layout.layout_subject_preview_dialog, this)

        findViewById<TextView>(ActivityR.id.submit).setOnClickListener {
            collapsePanel()
            questionClickListener?.onSubmit()
        }

        //点击外部区域响应面板缩进
        setOnClickListener {
            collapsePanel()
        }
    }

    private fun setupQuestionGrid() {
        findViewById<RecyclerView>(ActivityR.id.questionsRv).apply {
            layoutManager = GridLayoutManager(this@SubjectPreviewDialog.context, 6)
        }
        // Wraps the outer listener so that choosing a cell forwards the position first and then
        // collapses the panel.
        val clickListener = object : QuestionClickListener {
            override fun onQuestionSelected(position: Int) {
                questionClickListener?.onQuestionSelected(position)
                collapsePanel()
            }
            override fun onSubmit() {
                questionClickListener?.onSubmit()
                collapsePanel()
            }
        }
        questionResults?.let {
            questionAdapter = QuestionGridAdapter(mode, it, clickListener)
            findViewById<RecyclerView>(ActivityR.id.questionsRv).adapter = questionAdapter
        }

        //展开面板面板初始化高度
        val questionCount= questionResults?.size ?: 0
        // Ceiling division into rows of six: 13 questions give 13/6 = 2 rows plus 1 for the
        // remainder, so 3 rows.
        val rowCount = questionCount/6 + if(questionCount % 6 > 0) 1 else 0
        // Each row adds 46dp. Complete mode uses a 30dp base and analysis mode a 118dp base. For
        // 13 questions in analysis mode: 118 + 46*3 = 256dp, then converted to pixels.
        panelHeight = if(mode == MODE_COMPLETE) {
            DimensionUtils.dpToPx(30f + 46f * rowCount)
        } else {
            DimensionUtils.dpToPx(118f + 46f * rowCount)
        }

        // Posted so it runs after the panel has a layout pass. The panel is moved up by
        // panelHeight before it becomes visible, which matches the collapsed start value of the
        // animations.
        findViewById<LinearLayout>(ActivityR.id.panel).post {
            findViewById<LinearLayout>(ActivityR.id.panel).translationY = -panelHeight.toFloat()
            findViewById<LinearLayout>(ActivityR.id.panel).visibility = View.VISIBLE
        }
    }

    /**
     * 应用状态样式
     */
    private fun applyStateStyle() {
        // State 0 makes the view transparent and 0 high, so it takes no space and gets no taps.
        // State 1 fills the parent's current height with the mask. If the parent is not a
        // ViewGroup, the height falls back to 0.
        when(panelState){
            0 -> {
                setBackgroundColor(Color.TRANSPARENT)
                layoutParams.height = 0
            }
            1 ->{
                setBackgroundColor(maskColor)
                layoutParams.height = (parent as? ViewGroup)?.height ?: 0
            }
        }
        requestLayout()
    }

    /**
     * 设置向下箭头图标
     */
    private fun setArrowDownDrawable() {
        indexTextView?.let {
            // If the drawable cannot be loaded, the method returns and the current arrow stays.
            // The bounds must be set by hand because setCompoundDrawables uses the bounds as they
            // are.
            val drawable = ContextCompat.getDrawable(it.context, R.mipmap.ic_subject_toolbar_arrow_down) ?: return
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            indexTextView?.setCompoundDrawables(null, null, drawable, null)
        }
    }

    /**
     * 设置向上箭头
     */
    private fun setArrowUpDrawable() {
        indexTextView?.let {
            val drawable = ContextCompat.getDrawable(it.context, R.mipmap.ic_subject_toolbar_arrow_up) ?: return
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            indexTextView?.setCompoundDrawables(null, null, drawable, null)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling on detach stops the animator from driving a view that is off screen.
        // onAnimationCancel then clears animating.
        panelAnimator?.cancel()
    }

    /**
     * 收起面板
     */
    private fun collapsePanel(){
        // Returns when already collapsed or mid-animation, so a second tap during an expand is
        // ignored, not reversed.
        if(panelState == 0) return
        if(animating) return

        panelAnimator = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(ActivityR.id.panel),
            "translationY", 0f, -panelHeight.toFloat()
        )
        panelAnimator?.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator?) {
                // The mask and full height are kept until onAnimationEnd, so the panel stays
                // visible while it slides up. Only after that does applyStateStyle shrink the
                // overlay to 0.
                animating = true
                panelState = 0
            }
            override fun onAnimationCancel(animation: Animator?) {
                animating = false
            }
            override fun onAnimationEnd(animation: Animator?) {
                animating = false
                applyStateStyle()
                setArrowDownDrawable()
            }
        })
        panelAnimator?.start()

    }

    /**
     * 展开面板
     */
    private fun expandPanel(){
        if(panelState == 1) return
        if(animating) return

        panelAnimator = ObjectAnimator.ofFloat(
            findViewById<LinearLayout>(ActivityR.id.panel),
            "translationY", -panelHeight.toFloat(), 0f
        )
        panelAnimator?.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator?) {
                animating = true
                // Unlike collapse, the state style is applied at the start, so the overlay is full
                // height and masked before the panel slides into view.
                panelState = 1
                applyStateStyle()
                setArrowUpDrawable()
            }
            override fun onAnimationCancel(animation: Animator?) {
                animating = false
            }
            override fun onAnimationEnd(animation: Animator?) {
                animating = false
            }
        })
        panelAnimator?.start()
    }

    /**
     * 展开/收起面板
     */
    fun togglePanel() {
        if(bound.not()) return
        // Picks the direction from panelState. The animating check inside each method drops the
        // call if an animation is running.
        if(panelState == 1) {
            collapsePanel()
        } else {
            expandPanel()
        }
    }

    /**
     * 展开面板
     */
    fun showPanel() {
        if(bound.not()) return
        expandPanel()
    }

    /**
     * 绑定数据
     */
    fun bindQuestions(bindIndexTv: TextView, questionsResults: List<QLogBean>, mode: Int) {
        // Resets panelState to 0 so the next toggle expands the panel.
        panelState = 0
        indexTextView = bindIndexTv
        questionResults = questionsResults
        this.mode = mode
        // The submit button is shown in every mode except MODE_COMPLETE.
        if(mode == MODE_COMPLETE) findViewById<TextView>(ActivityR.id.submit).visibility = View.GONE
        else findViewById<TextView>(ActivityR.id.submit).visibility = View.VISIBLE
        setupQuestionGrid()
        bound = true
    }

    fun notifyQuestionsChanged() {
        // Rebinds every cell from the list the current adapter holds. It does nothing if no
        // adapter has been set yet.
        findViewById<RecyclerView>(ActivityR.id.questionsRv).adapter?.notifyDataSetChanged()
    }

    /**
     * Binds one numbered cell per entry of results. Its background and selected state depend on
     * the mode and on each entry's status and userAnswer.
     */
    class QuestionGridAdapter(private val mode: Int, private val results: List<QLogBean>, private val listener: QuestionClickListener?) : RecyclerView.Adapter<QuestionViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_subject_preview_dialog_item, parent, false)
            return QuestionViewHolder(itemView)
        }

        override fun getItemCount(): Int = results.size

        override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(ActivityR.id.index).text = (position + 1).toString()
            if(mode == MODE_ANALYSIS){
                holder.itemView.findViewById<TextView>(ActivityR.id.index).setBackgroundResource(R.drawable.bg_subject_preview_item)
                // In analysis mode a cell is selected when its status is not 2 and userAnswer is
                // not empty. isSelected sets the state for the bg_subject_preview_item background.
                holder.itemView.findViewById<TextView>(ActivityR.id.index).isSelected = results[position].status != 2 && results[position].userAnswer.isNotEmpty()
            } else if(mode == MODE_COMPLETE){
                // In complete mode the background is picked from status: 1 gives right, 0 gives
                // wrong, and any other value gives normal.
                val resId = when (results[position].status) {
                    1 -> R.drawable.bg_subject_preview_item_right
                    0 -> R.drawable.bg_subject_preview_item_wrong
                    else -> R.drawable.bg_subject_preview_item_normal
                }
                holder.itemView.findViewById<TextView>(ActivityR.id.index).setBackgroundResource(resId)
            }
            // The position is captured at bind time. notifyDataSetChanged rebinds the cells, so
            // the captured positions stay current.
            holder.itemView.setOnClickListener {
                listener?.onQuestionSelected(position)
            }
        }
    }

    class QuestionViewHolder(view: View) : RecyclerView.ViewHolder(view)

    interface QuestionClickListener {
        fun onQuestionSelected(position: Int)
        fun onSubmit()
    }

    companion object {
        /**
         * The mode values stored from XML and bindQuestions. Any other value gives cells with text
         * only and no background set by the adapter.
         */
        const val MODE_ANALYSIS = 1
        const val MODE_COMPLETE = 2
    }
}
