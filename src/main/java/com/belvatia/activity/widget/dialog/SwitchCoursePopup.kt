/*
 * Drop-down popup that lets the user pick an edition, a grade and a term from a course structure,
 * shown as three three-column grids. bindSelection stores the starting selection and fills the
 * grids in cascade: editions first, then the grades of the chosen edition, then the terms of the
 * chosen grade. Tapping an item in one grid records its value and refills the grids below it. The
 * three Int fields hold the shared selection state, and the confirm listener reads them when the
 * user confirms. Showing slides the item panel in, and dismissing animates before the window
 * closes.
 */
package com.belvatia.activity.widget.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.course.CourseStructureBean
import com.belvatia.activity.extensions.varyAlpha
import com.belvatia.activity.extensions.varyTranslationY
import com.belvatia.activity.ui.subject.SwitchCourseAdapter
import com.belvatia.activity.utils.ScreenUtils
import com.belvatia.xxb.composition.R

import kotlinx.android.synthetic.main.popup_switch_course.view.*

/**
 * 切换版本年级学期弹窗
 */
class SwitchCoursePopup(context: Context) : PopupWindow(LayoutInflater.from(context).inflate(R.layout.popup_switch_course, null, false), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false) {

    private lateinit var courseStructure: CourseStructureBean

    // The current edition, grade and term; -1 means unset, which lets the populate methods pick a
    // default.
    private var edition: Int = -1
    private var grade: Int = -1
    private var term: Int = -1

    // These are created on the first populate call and reused, so later calls only swap the data
    // and the selected value.
    private var editionAdapter: SwitchCourseAdapter? = null
    private var gradeAdapter: SwitchCourseAdapter? = null
    private var termAdapter: SwitchCourseAdapter? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.popup_switch_course, null, false)
        view.apply {
            switch_version_rlv.layoutManager = androidx.recyclerview.widget.GridLayoutManager(context, 3)
            switch_course_grade_rlv.layoutManager = androidx.recyclerview.widget.GridLayoutManager(context, 3)
            switch_term_rlv.layoutManager = androidx.recyclerview.widget.GridLayoutManager(context, 3)
            switch_course_cancel.setOnClickListener { dismiss() }
            // Nested scrolling is off so the grids scroll with the outer scroll view, whose
            // minimum height is set to the full screen height.
            switch_version_rlv.isNestedScrollingEnabled = false
            switch_course_grade_rlv.isNestedScrollingEnabled = false
            switch_term_rlv.isNestedScrollingEnabled = false
            switch_course_sv.minimumHeight = ScreenUtils.getScreenHeight()
        }
        contentView = view
    }

    // The panel first slides up by its own measured height, then the scroll view's alpha animation
    // runs. The window closes only when the set ends, and alpha is reset to 1 so the next show
    // starts visible.
    override fun dismiss() {
        val translation = itemView.varyTranslationY(0f, -itemView.measuredHeight.toFloat())
        val alpha = contentView.switch_course_sv.varyAlpha()
        AnimatorSet().apply {
            // With before(), the alpha animation starts only after the translation finishes.
            play(translation).before(alpha)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    // This calls PopupWindow.dismiss directly, because calling this class's
                    // dismiss again would restart the animation.
                    super@SwitchCoursePopup.dismiss()
                    contentView.switch_course_sv.alpha = 1f
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
            start()
        }
    }

    override fun showAsDropDown(anchor: View?) {
        super.showAsDropDown(anchor)
        itemView.varyTranslationY().start()
    }

    private val itemView: LinearLayout
        get() = contentView.switch_course_item

    private fun populateEditions(list: List<CourseStructureBean.Edition>) {
        if (list.isEmpty()) return
        // With no edition set, the first item flagged default wins. If none is flagged, reaching
        // the last index picks the first item. For example, flags [false, true, false] select the
        // second edition.
        if (edition == -1) {
            for ((index, value) in list.withIndex()) {
                if (value.isDefault) {
                    edition = value.edition
                    break
                } else if (index == list.size - 1 && edition == -1){
                    edition = list.first().edition
                }
            }
        }
        if (editionAdapter == null) {
            editionAdapter = SwitchCourseAdapter(ArrayList(), edition).apply {
                // Tapping an edition stores it and refills the grade grid with that edition's
                // grades, and that refill also refreshes the terms.
                itemCallBack = {
                    (it as? CourseStructureBean.Edition)?.apply {
                        this@SwitchCoursePopup.edition = this.edition
                        this.gradeList?.let { list -> populateGrades(list) }
                    }
                }
            }
            contentView.switch_version_rlv.adapter = editionAdapter
        }
        editionAdapter?.apply {
            // selectedValue is reassigned on every call, since the adapter was built with the
            // value only from its first creation.
            selectedValue = edition
            replaceData(list)
        }

    }

    private fun populateGrades(list: List<CourseStructureBean.Grade>) {
        if (list.isEmpty()) return
        // An unset grade falls back to AppLike.instance.grade. A grade below the first listed one
        // is raised to it; for example, grade 1 with a list starting at 3 becomes 3.
        if (grade == -1) grade = AppLike.instance.grade
        if (grade < list.first().grade) {
            grade = list.first().grade
        } else if (grade > list.last().grade) {
            grade = list.first().grade
        }
        if (gradeAdapter == null) {
            gradeAdapter = SwitchCourseAdapter(ArrayList(), grade).apply {
                itemCallBack = {
                    (it as? CourseStructureBean.Grade)?.apply {
                        this@SwitchCoursePopup.grade = this.grade
                        this.termList?.let { list -> populateTerms(list) }
                    }
                }
            }
            contentView.switch_course_grade_rlv.adapter = gradeAdapter
        }
        gradeAdapter?.apply {
            selectedValue = grade
            replaceData(list)
        }

        // This refills the term grid for whichever grade ended up selected, including one changed
        // by the adjustment above.
        for (item in list) {
            if (item.grade == grade) {
                item.termList?.let { populateTerms(it) }
            }
        }
    }

    private fun populateTerms(list: List<CourseStructureBean.Term>) {
        if (list.isEmpty()) return
        // With no term set, a default-flagged term is taken, or the first term if none is flagged
        // by the last index. The loop has no break, so the last flagged term is the one kept.
        if (term == -1) {
            for ((index, value) in list.withIndex()) {
                if (value.isDefault) {
                    term = value.term
                }
                if (index == list.size - 1 && term == -1) {
                    term = list.first().term
                }
            }
        }
        // A list with a single term forces that term, even over a value that was already set.
        if (list.size == 1) term = list.first().term
        if (termAdapter == null) {
            termAdapter = SwitchCourseAdapter(ArrayList(), term).apply {
                itemCallBack = {
                    (it as? CourseStructureBean.Term)?.apply {
                        this@SwitchCoursePopup.term = this.term
                    }
                }
            }
            contentView.switch_term_rlv.adapter = termAdapter
        }
        termAdapter?.apply {
            selectedValue = term
            replaceData(list)
        }
    }

    // This must run before showing, because courseStructure is lateinit and the grids stay empty
    // until then. Passing -1 lets the populate methods choose a default for that level.
    fun bindSelection(data: CourseStructureBean, edition: Int, grade: Int, term: Int) {
        this.courseStructure = data
        this.edition = edition
        this.grade = grade
        this.term = term

        // Matching uses the stored edition and grade after populateEditions and populateGrades may
        // have changed them, so only the grades of that edition and the terms of that grade are
        // shown.
        courseStructure.data.list?.let { editions ->
            populateEditions(editions)

            for (editionItem in editions) {
                if (editionItem.edition == this.edition) {
                    editionItem.gradeList?.let { grades ->
                        populateGrades(grades)

                        for (gradeItem in grades) {
                            if (gradeItem.grade == this.grade) {
                                gradeItem.termList?.let { terms ->
                                    populateTerms(terms)
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    // The callback receives the current selection fields, then the popup dismisses with its
    // animation. Calling this again replaces the earlier listener.
    fun setConfirmListener(back : (edition: Int, grade: Int, term: Int) -> Unit) {
        contentView.switch_course_comfirm.setOnClickListener {
            back(edition, grade, term)
            dismiss()
        }
    }

    // This runs the cancel button's click listener, which dismisses through the animated path.
    fun clickCancel() {
        contentView.switch_course_cancel.performClick()
    }

}
