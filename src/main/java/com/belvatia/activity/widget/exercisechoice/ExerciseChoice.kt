/*
 * A LinearLayout that inflates one answer row, shows an option label with its text or a single
 * statement, and repaints itself as selected, right, wrong or the correct answer. bind sets the
 * row's data, refreshes the visible views and installs a click listener that passes the bound
 * option and content to the ExerciseChoiceListener. The listener field is read only when a click
 * happens, so setListener may be called before or after bind.
 */
package com.belvatia.activity.widget.exercisechoice

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_exercise_choice.view.*

class ExerciseChoice @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // 0 shows the label-plus-text layout; any other value shows only the statement view.
    private var type = 0

    private var option: String? = null

    private var content: String? = null

    private var listener: ExerciseChoiceListener? = null

    // View.inflate attaches the layout into this view, so the returned root is this layout itself.
    private lateinit var root: View

    init {
        inflateLayout(context)
    }

    private fun inflateLayout(context: Context) {
        root = View.inflate(context, R.layout.layout_exercise_choice, this)
    }

    // Each call replaces the click listener, so a clicked row always reports the values from its
    // latest bind.
    fun bind(type: Int,option: String, content: String) {
        this.type = type
        this.option = option
        this.content = content
        refreshContent()
        setOnClickListener(createClickListener(option, content))
    }

    fun resetBackground() {
        root_cl?.setBackgroundResource(R.drawable.bg_white_10dp)
    }

    // Sets the result icon, label colour and background to the right or wrong style;
    // refreshContent and showSelected later overwrite parts of this.
    fun showResult(right: Boolean) {
        root.iv_result?.visibility = View.VISIBLE
        root.tv_choice_option?.setTextColor(
            ContextCompat.getColor(
                context,
                if (right) R.color.answer_right else R.color.answer_wrong
            )
        )
        if (right) {
            root.iv_result?.setImageResource(R.mipmap.ic_option_right)
            root_cl?.setBackgroundResource(R.drawable.bg_choice_right)
        } else {
            root.iv_result?.setImageResource(R.mipmap.ic_option_wrong)
            root_cl?.setBackgroundResource(R.drawable.bg_choice_wrong)
        }
    }

    // option and content are captured when bind runs, and the listener is read only at click time.
    private fun createClickListener(option: String?, content: String?) = object : OnClickListener {

        override fun onClick(v: View?) {
            listener?.onOptionSelected(option!!, content)
        }
    }

    // Clears any earlier result icon and answer colour before the layout for the current type is
    // chosen.
    private fun refreshContent() {
        root.iv_result?.visibility = View.INVISIBLE
        root.tv_choice_option?.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryText))
        if (this.type == 0) {
            root.judge_content_tv?.visibility = View.GONE
            root.tv_choice_option?.visibility = View.VISIBLE
            root.choice_content_tv?.visibility = View.VISIBLE
            // A label "B" is shown as "B.".
            root.tv_choice_option?.text = "$option."
            root.choice_content_tv?.setText(content)
        } else {
            root.choice_content_tv?.visibility = View.GONE
            root.tv_choice_option?.visibility = View.GONE
            root.judge_content_tv?.visibility = View.VISIBLE
            root.judge_content_tv?.text = content
        }
    }

    fun resetContent() {
        root.choice_content_tv.reset()
    }

    // Marks the row holding the correct answer when another row was picked; unlike showResult, it
    // hides the icon.
    fun showRightAnswer() {
        root.iv_result?.visibility = View.INVISIBLE
        root.tv_choice_option?.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.answer_right
            )
        )
        root_cl?.setBackgroundResource(R.drawable.bg_choice_right)
    }

    fun showSelected() {
        root_cl?.setBackgroundResource(R.drawable.bg_choice_selected)
    }

    fun setListener(listener: ExerciseChoiceListener?) {
        this.listener = listener
    }
}
