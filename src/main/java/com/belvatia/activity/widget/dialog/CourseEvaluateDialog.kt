/*
 * Shows a bottom sheet for rating a course with stars and a written comment. Tapping a star shows
 * the matching level text from the course_level array. Submit hands the lit star count and the
 * comment text to a listener taken from the parent fragment or, failing that, the activity.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.belvatia.activity.AppLike
import com.belvatia.activity.showToast
import com.belvatia.activity.utils.StringUtils
import com.belvatia.activity.widget.ArithmeticStars
import com.belvatia.activity.widget.XXBButton
import com.belvatia.xxb.composition.R

class CourseEvaluateDialog: XXBBaseBottomDialog() {

    private val levelNames = AppLike.singleton.resources.getStringArray(R.array.course_level)

    private var levelDescView: TextView? = null

    private var starsView: ArithmeticStars? = null

    private var contentInput: EditText? = null

    private var submitButton: XXBButton? = null

    private var listener: OnCourseEvaluateListener? = null

    /**
     * The level counts from 1, so level 3 shows the third entry. It must lie between 1 and the
     * array size.
     */
    private fun showLevelDesc(level: Int) {
        levelDescView!!.text = levelNames[level - 1]
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        levelDescView = view.findViewById(R.id.tv_level_desc)
        starsView = view.findViewById(R.id.as_star)
        contentInput = view.findViewById(R.id.et_content)
        submitButton = view.findViewById(R.id.sb_submit)
        // The parent fragment takes precedence. If neither it nor the activity implements the
        // interface, submit does nothing beyond the length check.
        listener = parentFragment as? OnCourseEvaluateListener ?: activity as? OnCourseEvaluateListener

        submitButton!!.setOnClickListener {
            // Text wider than 500 by StringUtils' display width only shows a toast. Otherwise the
            // listener gets the star count and the text, and the dialog stays open in both cases.
            if (StringUtils.getDisplayWidth(contentInput!!.text.toString()) > 500) {
                activity?.applicationContext?.showToast("评论内容最多500字")
            } else {
                listener?.onSubmit(starsView!!.getHighlightCount(), contentInput!!.text.toString())
            }
        }

        starsView!!.setStarClickListener(object : ArithmeticStars.StarClickListener {
            override fun onStarClick(level: Int) {
                showLevelDesc(level)
            }

        })
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_dialog_course_evaluate
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnCourseEvaluateListener {
        fun onSubmit(level: Int, content: String)
    }
}
