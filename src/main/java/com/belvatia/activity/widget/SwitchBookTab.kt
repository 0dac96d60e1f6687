/*
 * A header bar with three dropdown selectors (subject, grade and term) that reports each new
 * choice as a (subject, grade, term) triple to a BookChangeListener. Tapping a header slides its
 * panel down by animating translationY from minus its height to 0. While any panel is open, the
 * widget stretches to its parent's height behind a dim overlay. The state field records which
 * panel is open, so switching panels first slides the open one up and then slides the new one
 * down. A single animator and the animating flag keep only one animation running at a time.
 * setBook or restoreSelection must be called before the grade panel is usable, because setBook
 * builds its adapter and listener.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvatia.activity.R
import com.belvatia.activity.data.model.common.XXBGrade
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.utils.GradeManager
import com.belvatia.activity.utils.SemesterUtils
import com.belvatia.xxb.composition.R as CompositionR

/**
 * 年级册次切换控件
 * */
class SwitchBookTab constructor(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    /**
     * Values for state: RANGES means every panel is collapsed, and each of the others names the
     * one open panel; they are only compared in when branches.
     */
    companion object {
        private const val SUBJECT_LIST = 3
        private const val GRADE_LIST = 1
        private const val TERM_LIST = 2
        private const val RANGES = 0
    }

    /**
     * Starts collapsed; show* methods set it when their animation starts, slide* methods through
     * the onStart callback their caller passes.
     */
    private var state: Int = RANGES

    /**
     * The most recently started animation; it is cancelled on detach and by collapseAll before
     * collapsing.
     */
    private var animator: ObjectAnimator? = null
    /**
     * True from an animation's start until it ends or is cancelled; every show and slide method
     * returns without acting while it is set, so a tap made during an animation is dropped.
     */
    private var animating = false
    private var showSubjectLine: Boolean = false

    /**
     * -1 until a subject is chosen; the chinese option sets 1, english sets 3, and the listener
     * receives whichever value is current, -1 included.
     */
    private var subject = -1
    private var grade: Int = 1
    private var term: Int = 1

    /**
     * Travel distances in pixels: a panel's closed position is translationY = -height and its open
     * position is 0.
     */
    private var subjectListHeight = DimensionUtils.dpToPx(88.5f)
    private var volumeListHeight = DimensionUtils.dpToPx(88.5f)
    private var gradeListHeight: Int = DimensionUtils.dpToPx(186f)

    /**
     * Translucent black drawn behind the open panel; alpha 0x4d is 77 of 255, about 30 percent.
     */
    private val overlayColor = Color.parseColor("#4d000000")

    private var bookChangeListener: BookChangeListener? = null
    private var gradeAdapter: GradeAdapter? = null
    /**
     * Read once at construction and shared with every GradeAdapter built by setupGradeList.
     */
    private val grades = GradeManager.getGrades()

    init {
        // Reads index 0 of the SwitchBookTab styleable (default false), recycling the TypedArray
        // before returning the value.
        showSubjectLine = context.obtainStyledAttributes(attrs, R.styleable.SwitchBookTab).run {
            val show = getBoolean(0, false)
            recycle()
            show
        }
        // Inflating with this view as root attaches the layout's children here, which every
        // findViewById below relies on.
        LayoutInflater.from(context).inflate(CompositionR.layout.layout_switch_book_tab, this)

        // The subject row stays hidden unless the attribute is set; restoreSelection can also
        // reveal it later.
        if (showSubjectLine) {
            findViewById<View>(R.id.fakeLine1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.subjectLl).visibility = View.VISIBLE
        }

        findViewById<LinearLayout>(R.id.subjectLl).setOnClickListener {
            toggleSubjects()
        }

        findViewById<LinearLayout>(R.id.gradeLl).setOnClickListener {
            toggleGrades()
        }

        findViewById<LinearLayout>(R.id.termLl).setOnClickListener {
            toggleVolumes()
        }

        // The label, selection flags and listener are only updated when the subject actually
        // changes, while collapseAll always runs, so tapping the current option just closes the
        // panel.
        findViewById<TextView>(R.id.chinese).setOnClickListener {
            if (subject != 1) {
                subject = 1
                findViewById<TextView>(R.id.subjectTv).text = "语文"
                findViewById<TextView>(R.id.chinese).isSelected = true
                findViewById<TextView>(R.id.english).isSelected = false
                bookChangeListener?.onBookChanged(subject, grade, term)
            }
            collapseAll()
        }

        findViewById<TextView>(R.id.english).setOnClickListener {
            if (subject != 3) {
                subject = 3
                findViewById<TextView>(R.id.subjectTv).text = "英语"
                findViewById<TextView>(R.id.chinese).isSelected = false
                findViewById<TextView>(R.id.english).isSelected = true
                bookChangeListener?.onBookChanged(subject, grade, term)
            }
            collapseAll()
        }

        // Same pattern as the subject options, for term 1; the listener only fires on an actual
        // change.
        findViewById<TextView>(R.id.volumeOne).setOnClickListener {
            if (term != 1) {
                term = 1
                findViewById<TextView>(R.id.termTv).text = "上册"
                findViewById<TextView>(R.id.volumeOne).isSelected = true
                findViewById<TextView>(R.id.volumeTwo).isSelected = false
                bookChangeListener?.onBookChanged(subject, grade, term)
            }
            collapseAll()
        }

        findViewById<TextView>(R.id.volumeTwo).setOnClickListener {
            if (term != 2) {
                term = 2
                findViewById<TextView>(R.id.termTv).text = "下册"
                findViewById<TextView>(R.id.volumeOne).isSelected = false
                findViewById<TextView>(R.id.volumeTwo).isSelected = true
                bookChangeListener?.onBookChanged(subject, grade, term)
            }
            collapseAll()
        }

        // Taps on the widget's own area, which is the dimmed overlay while a panel is open, close
        // the open panel.
        setOnClickListener {
            collapseAll()
        }

        // 语数展开蒙层控制
        findViewById<LinearLayout>(R.id.subjectChooseLl).run {
            // Posted so it runs after layout: the panel is first moved above its open position by
            // its travel distance, and only then made visible.
            post {
                translationY = -subjectListHeight.toFloat()
                visibility = View.VISIBLE
            }
        }

        // 册次展开蒙层控制
        findViewById<LinearLayout>(R.id.volumeChooseLl).run {
            post {
                translationY = -volumeListHeight.toFloat()
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Stops a running animation when the view leaves the window; the cancel callback clears
     * animating.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
    }
    /**
     * 刷新页面展示
     * */
    private fun refreshLayout() {
        // For any open state, highlights that header, dims the background and sets the height to
        // the parent's height so the overlay covers it (0 if the parent is not a ViewGroup).
        // Collapsed, it restores plain headers, a transparent background and a 47dp bar.
        // layoutParams is changed in place, so requestLayout is what applies the new height.
        when (state) {
            GRADE_LIST -> {
                applyGradeHeader()
                setBackgroundColor(overlayColor)
                layoutParams.apply { height = (parent as? ViewGroup)?.height ?: 0 }
            }

            TERM_LIST -> {
                applyTermHeader()
                setBackgroundColor(overlayColor)
                layoutParams.apply { height = (parent as? ViewGroup)?.height ?: 0 }
            }
            SUBJECT_LIST -> {
                applySubjectHeader()
                setBackgroundColor(overlayColor)
                layoutParams.apply { height = (parent as? ViewGroup)?.height ?: 0 }
            }
            RANGES -> {
                resetHeaders()
                setBackgroundColor(Color.TRANSPARENT)
                layoutParams.apply { height = DimensionUtils.dpToPx(47f) }
            }
        }
        requestLayout()
    }

    /**
     * The apply*Header methods and resetHeaders set all three arrows and label colours together,
     * so exactly one header (or none) shows the up arrow and blue_main, whatever was shown before.
     */
    private fun applyGradeHeader() {
        findViewById<ImageView>(R.id.gradeArrow).setImageResource(CompositionR.mipmap.ic_switch_book_arrow_up)
        findViewById<ImageView>(R.id.subjectArrow).setImageResource(CompositionR.mipmap.ic_switch_book_arrow_down)
        findViewById<ImageView>(R.id.termArrow).setImageResource(CompositionR.mipmap.ic_switch_book_arrow_down)
        findViewById<TextView>(R.id.gradeTv).setTextColor(ContextCompat.getColor(context, CompositionR.color.blue_main))
        findViewById<TextView>(R.id.termTv).setTextColor(ContextCompat.getColor(context, CompositionR.color.colorPrimaryText))
        findViewById<TextView>(R.id.subjectTv).setTextColor(ContextCompat.getColor(context, CompositionR.color.colorPrimaryText))
    }

    private fun resetHeaders() {
        findViewById<ImageView>(R.id.subjectArrow).setImageResource(CompositionR.mipmap.ic_switch_book_arrow_down)
        findViewById<ImageView>(R.id.gradeArrow).setImageResource(CompositionR.mipmap.ic_switch_book_arrow_down)
        findViewById<ImageView>(R.id.termArrow).setImageResource(CompositionR.mipmap.ic_switch_book_arrow_down)
        findViewById<TextView>(R.id.gradeTv).setTextColor(ContextCompat.getColor(context, CompositionR.color.colorPrimaryText))
        findViewById<TextView>(R.id.termTv).setTextColor(ContextCompat.getColor(context, CompositionR.color.colorPrimaryText))
        findViewById<TextView>(R.id.subjectTv).setTextColor(ContextCompat.getColor(context, CompositionR.color.colorPrimaryText))
    }

    private fun applySubjectHeader() {
        findViewById<ImageView>(R.id.subjectArrow).setImageResource(CompositionR.mipmap.ic_switch_book_arrow_up)
        findViewById<ImageView>(R.id.gradeArrow).setImageResource(CompositionR.mipmap.ic_switch_book_arrow_down)
        findViewById<ImageView>(R.id.termArrow).setImageResource(CompositionR.mipmap.ic_switch_book_arrow_down)
        findViewById<TextView>(R.id.subjectTv).setTextColor(ContextCompat.getColor(context, CompositionR.color.blue_main))
        findViewById<TextView>(R.id.gradeTv).setTextColor(ContextCompat.getColor(context, CompositionR.color.colorPrimaryText))
        findViewById<TextView>(R.id.termTv).setTextColor(ContextCompat.getColor(context, CompositionR.color.colorPrimaryText))
    }

    private fun applyTermHeader() {
        findViewById<ImageView>(R.id.gradeArrow).setImageResource(CompositionR.mipmap.ic_switch_book_arrow_down)
        findViewById<ImageView>(R.id.subjectArrow).setImageResource(CompositionR.mipmap.ic_switch_book_arrow_down)
        findViewById<ImageView>(R.id.termArrow).setImageResource(CompositionR.mipmap.ic_switch_book_arrow_up)
        findViewById<TextView>(R.id.subjectTv).setTextColor(ContextCompat.getColor(context, CompositionR.color.colorPrimaryText))
        findViewById<TextView>(R.id.gradeTv).setTextColor(ContextCompat.getColor(context, CompositionR.color.colorPrimaryText))
        findViewById<TextView>(R.id.termTv).setTextColor(ContextCompat.getColor(context, CompositionR.color.blue_main))
    }

    //初始化年级列表
    private fun setupGradeList() {
        // Three grade cells per row.
        findViewById<RecyclerView>(R.id.gradeRv).run {
            layoutManager = GridLayoutManager(context, 3)
        }

        //回调选择结果
        val selectListener = object : GradeSelectListener {
            // Maps the tapped name back to a number; on a change it updates the label, moves the
            // adapter highlight and notifies the listener, and in every case it closes the panel.
            override fun onGradeSelected(gradeName: String) {
                val selectedGrade = GradeManager.getGradeNumber(gradeName)
                if (selectedGrade != grade) {
                    grade = selectedGrade

                    findViewById<TextView>(R.id.gradeTv).text = gradeName
                    gradeAdapter?.setCurrentGrade(gradeName)

                    bookChangeListener?.onBookChanged(subject, grade, term)
                }
                collapseAll()
            }
        }

        //年级列表适配器
        gradeAdapter = GradeAdapter(GradeManager.findName(grade) ?: "", grades, selectListener)
        findViewById<RecyclerView>(R.id.gradeRv).adapter = gradeAdapter

        // Same hidden-start placement as the other panels, done after layout.
        findViewById<RecyclerView>(R.id.gradeRv).run {
            post {
                translationY = -gradeListHeight.toFloat()
                visibility = View.VISIBLE
            }
        }
    }

    /**
     * Sets grade and term and their labels, and marks volumeOne as selected for term 1 and
     * volumeTwo for any other value. It then stores the listener, resets state to collapsed
     * without calling refreshLayout, and rebuilds the grade adapter. It does not notify the
     * listener itself.
     */
    fun setBook(grade: Int, term: Int, listener: BookChangeListener?) {
        this.grade = grade
        this.term = term

        findViewById<TextView>(R.id.gradeTv).text = GradeManager.findName(grade)
        findViewById<TextView>(R.id.termTv).text = SemesterUtils.getSemesterName(term)

        if (term == 1) {
            findViewById<TextView>(R.id.volumeOne).isSelected = true
        } else {
            findViewById<TextView>(R.id.volumeTwo).isSelected = true
        }
        bookChangeListener = listener
        state = RANGES
        setupGradeList()
    }
    /**
     * 展开年级列表
     * */
    private fun toggleGrades() {
        when (state) {
            GRADE_LIST -> {
                slideGradeList({ state = RANGES }) {
                    refreshLayout()
                }
            }
            TERM_LIST -> {
                slideVolumeList({ state = GRADE_LIST }) {
                    showGradeList()
                }
            }

            SUBJECT_LIST -> {
                slideSubjectList({ state = GRADE_LIST }) {
                    showGradeList()
                }
            }
            else -> {
                showGradeList()
            }
        }
    }

    //展开语数列表
    private fun toggleSubjects() {
        // Same three cases as toggleGrades, with the subject panel as the target.
        when (state) {
            SUBJECT_LIST -> {
                slideSubjectList({ state = RANGES }) {
                    refreshLayout()
                }
            }
            GRADE_LIST -> {
                slideGradeList({ state = SUBJECT_LIST }) {
                    showSubjectList()
                }
            }

            TERM_LIST -> {
                slideVolumeList({ state = SUBJECT_LIST }) {
                    showSubjectList()
                }
            }
            else -> {
                showSubjectList()
            }
        }

    }

    //展开册次列表
    private fun toggleVolumes() {
        // Same three cases as toggleGrades, with the term panel as the target.
        when (state) {
            TERM_LIST -> {
                slideVolumeList({ state = RANGES }) {
                    refreshLayout()
                }
            }

            GRADE_LIST -> {
                slideGradeList({ state = TERM_LIST }) {
                    showVolumeList()
                }
            }

            SUBJECT_LIST -> {
                slideSubjectList({ state = TERM_LIST }) {
                    showVolumeList()
                }
            }
            else -> {
                showVolumeList()
            }
        }

    }

    /**
     * Slides the grade panel from -gradeListHeight to 0; state and refreshLayout are applied in
     * onAnimationStart, so the overlay and full height appear as the panel begins to move.
     */
    private fun showGradeList() {
        if (animating) return // 如果正在动画，忽略
        animator = ObjectAnimator.ofFloat(findViewById<RecyclerView>(R.id.gradeRv), "translationY", -gradeListHeight.toFloat(), 0f)
        animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                animating = true
                state = GRADE_LIST // 动画开始时更新状态
                refreshLayout()
            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
            }

            override fun onAnimationCancel(animation: Animator) {
                animating = false
            }
        })
        animator?.start()
    }

    /**
     * Subject counterpart of showGradeList, using subjectListHeight and SUBJECT_LIST.
     */
    private fun showSubjectList() {
        if (animating) return // 如果正在动画，忽略
        animator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.subjectChooseLl), "translationY", -subjectListHeight.toFloat(), 0f)
        animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                animating = true
                state = SUBJECT_LIST // 动画开始时更新状态
                refreshLayout()
            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
            }

            override fun onAnimationCancel(animation: Animator) {
                animating = false
            }
        })
        animator?.start()
    }

    /**
     * Term counterpart of showGradeList, using volumeListHeight and TERM_LIST.
     */
    private fun showVolumeList() {
        if (animating) return // 如果正在动画，忽略
        animator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.volumeChooseLl), "translationY", -volumeListHeight.toFloat(), 0f)
        animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                animating = true
                state = TERM_LIST // 动画开始时更新状态
                refreshLayout()
            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
            }

            override fun onAnimationCancel(animation: Animator) {
                animating = false
            }
        })
        animator?.start()
    }

    /**
     * Slides the subject panel from 0 up to -subjectListHeight, running onStart when the slide
     * begins and onEnd when it ends; Animator.cancel reports onAnimationEnd after
     * onAnimationCancel, so onEnd also runs after a cancel.
     */
    private fun slideSubjectList(onStart: () -> Unit, onEnd: () -> Unit) {
        if (animating) return // 如果正在动画，忽略
        animator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.subjectChooseLl), "translationY", 0f, -subjectListHeight.toFloat())
        animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                animating = true
                onStart()
            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
                onEnd()
            }

            override fun onAnimationCancel(animation: Animator) {
                animating = false
            }
        })
        animator?.start()
    }

    /**
     * Term counterpart of slideSubjectList, moving volumeChooseLl by volumeListHeight.
     */
    private fun slideVolumeList(onStart: () -> Unit, onEnd: () -> Unit) {
        if (animating) return // 如果正在动画，忽略
        animator = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.volumeChooseLl), "translationY", 0f, -volumeListHeight.toFloat())
        animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                animating = true
                onStart()
            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
                onEnd()
            }

            override fun onAnimationCancel(animation: Animator) {
                animating = false
            }
        })
        animator?.start()
    }

    /**
     * Grade counterpart of slideSubjectList, moving gradeRv by gradeListHeight.
     */
    private fun slideGradeList(onStart: () -> Unit, onEnd: () -> Unit) {
        if (animating) return // 如果正在动画，忽略
        animator = ObjectAnimator.ofFloat(findViewById<RecyclerView>(R.id.gradeRv), "translationY", 0f, -gradeListHeight.toFloat())
        animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                animating = true
                onStart()
            }

            override fun onAnimationEnd(animation: Animator) {
                animating = false
                onEnd()
            }

            override fun onAnimationCancel(animation: Animator) {
                animating = false
            }
        })
        animator?.start()
    }

    /**
     * With a non-null saved subject, it sets subject and shows the subject row even if the
     * attribute left it hidden. A value of 3 gets the english label and any other value the
     * chinese one; a value of 1 selects the chinese view and any other value the english view. It
     * then applies grade, term and listener through setBook. A null subject leaves subject and the
     * row unchanged.
     */
    fun restoreSelection(savedSubject: Int?, savedGrade: Int, savedTerm: Int, listener: BookChangeListener?) {
        if (savedSubject != null) {
            subject = savedSubject
            findViewById<TextView>(R.id.subjectTv).text = when (subject) {
                1 -> "语文"
                3 -> "英语"
                else -> "语文"
            }
            if (subject == 1) {
                findViewById<TextView>(R.id.chinese).isSelected = true
            } else {
                findViewById<TextView>(R.id.english).isSelected = true
            }
            findViewById<View>(R.id.fakeLine1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.subjectLl).visibility = View.VISIBLE
        }
        setBook(savedGrade, savedTerm, listener)
    }

    /**
     * 折叠全部
     * */
    private fun collapseAll() {
        when (state) {
            SUBJECT_LIST -> {
                if (animating) animator?.cancel()
                slideSubjectList(onStart = { state = RANGES }) {
                    refreshLayout()
                }
            }

            GRADE_LIST -> {
                if (animating) animator?.cancel()
                slideGradeList(onStart = { state = RANGES }) {
                    refreshLayout()
                }
            }

            TERM_LIST -> {
                if (animating) animator?.cancel()
                slideVolumeList(onStart = { state = RANGES }) {
                    refreshLayout()
                }
            }
        }
    }

    class GradeViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Shows one cell per grade and highlights the cell whose name equals currentGrade; selection
     * is tracked by name, not by position.
     */
    class GradeAdapter(curGrade: String, grades: List<XXBGrade>, listener: GradeSelectListener?) : RecyclerView.Adapter<GradeViewHolder>() {
        private var grades = grades
        private var listener: GradeSelectListener? = listener
        private var currentGrade: String = curGrade

        override fun getItemCount(): Int {
            return grades.size
        }

        /**
         * Rebinds every cell so the highlight moves to the newly chosen name.
         */
        fun setCurrentGrade(value: String) {
            currentGrade = value
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GradeViewHolder {
            return GradeViewHolder(LayoutInflater.from(parent.context).inflate(CompositionR.layout.layout_switch_book_grade_item, parent, false))
        }

        /**
         * Binds the name and selected flag, and reports the name at the bound position through the
         * listener when the cell is tapped.
         */
        override fun onBindViewHolder(holder: GradeViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.grade).text = grades[position].name
            holder.itemView.findViewById<TextView>(R.id.grade).isSelected = grades[position].name == currentGrade
            holder.itemView.setOnClickListener {
                listener?.onGradeSelected(grades[position].name)
            }
        }
    }

    /**
     * Receives the tapped grade's display name; SwitchBookTab converts it back to a number through
     * GradeManager.
     */
    interface GradeSelectListener {
        fun onGradeSelected(gradeName: String)
    }

    /**
     * Called only when a choice changes: subject is -1, 1 or 3 as set by this widget
     * (restoreSelection can pass other values through), grade is GradeManager's number, and term
     * is the value set by setBook or by a volume option.
     */
    interface BookChangeListener {
        fun onBookChanged(subject: Int, grade: Int, term: Int)
    }
}
