/*
 * A full-screen overlay view, not a window dialog. It shows a leading all-grades entry followed by
 * every known grade in a three-column grid. The host adds it to a layout; on attach the view
 * remembers that parent, and dismissal slides the grid up and then removes the view. A tap reports
 * the grade number to gradeSelectListener only when it differs from the last reported number, and
 * updates the highlighted name. Clicks on the overlay outside the grid cells also dismiss it.
 */
package com.belvatia.activity.widget.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belvatia.activity.R
import com.belvatia.activity.data.model.common.XXBGrade
import com.belvatia.activity.utils.GradeManager
import com.belvatia.xxb.composition.R as XxbR

class GradeSwitchDialog(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    class GradeSwitchAdapter(var selectedName: String?, list: List<XXBGrade>)
        : BaseQuickAdapter<XXBGrade, BaseViewHolder>(XxbR.layout.layout_grade_switch_item, list) {

        override fun convert(helper: BaseViewHolder, item: XXBGrade?) {
            helper.itemView.run {
                findViewById<TextView>(R.id.gradeSwitchTv).run {
                    isSelected = (selectedName == item?.name)
                    text = item?.name
                }
            }
        }

    }

    /**
     * Setting the name rebinds every cell so that only the cell with this name looks selected. It
     * doesn't change lastSelected.
     */
    var selected: String? = null
        set(value) {
            field = value
            adapter.selectedName = selected
            adapter.notifyDataSetChanged()
        }

    /**
     * The grade number of the last tap that reached the listener. It starts at -1, and the first
     * tap is compared against that value.
     */
    var lastSelected:Int = -1

    /**
     * True from attachment to a parent until the dismiss animation ends. Writes to this property
     * are ignored.
     */
    var showing: Boolean
        get() = parentView != null
        set(value) {}

    var gradeSelectListener: ((Int) -> Unit)? = null

    private var parentView: ViewGroup? = null
    private val adapter = GradeSwitchAdapter(null, arrayListOf<XXBGrade>())
    private val grades = arrayListOf<XXBGrade>()

    init {
        LayoutInflater.from(context).inflate(XxbR.layout.layout_grade_switch_dialog, this)
        grades.run {
            add(0, XXBGrade("所有年级", "所有年级", 0))
            addAll(GradeManager.getGrades())
        }
        findViewById<RecyclerView>(R.id.gradesRv).layoutManager = GridLayoutManager(context, 3)
        // Positions index grades directly, because replaceData in refreshAdapter gave the adapter
        // the same list. Re-tapping the current grade skips the listener but still dismisses.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            adapter.getItem(position)?.run {
                if (lastSelected != grades[position].grade) {
                    gradeSelectListener?.invoke(grades[position].grade)
                    selected = name
                    lastSelected = grades[position].grade
                }
                dismissWithAnimation()
            }
        }
        findViewById<RecyclerView>(R.id.gradesRv).adapter = adapter
        // Starts with no highlighted name until selected is assigned.
        refreshAdapter()
        setOnClickListener { dismissWithAnimation() }
    }

    private fun refreshAdapter() {
        adapter.selectedName = selected
        adapter.replaceData(grades)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Stored so that dismissWithAnimation can remove this view from whichever layout it was
        // added to.
        parentView = parent as? ViewGroup
    }

    fun dismissWithAnimation() {
        // Slides the grid up by its measured height. Only when the animation ends is the grid
        // hidden, the view detached and showing reset to false. Before the first layout pass the
        // height is zero, so the grid doesn't visibly move.
        findViewById<RecyclerView>(R.id.gradesRv).animate()
                .translationY(-findViewById<RecyclerView>(R.id.gradesRv).measuredHeight.toFloat())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        findViewById<RecyclerView>(R.id.gradesRv).visibility = View.INVISIBLE
                        parentView?.removeView(this@GradeSwitchDialog)
                        parentView = null
                    }
                }).start()
    }

}
