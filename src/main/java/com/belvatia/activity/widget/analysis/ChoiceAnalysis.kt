/*
 * Shows the correct answers of a choice question as HTML in a single TextView. createViewHolder
 * inflates layout_analysis_choice. bindViewHolder turns the completions into one HTML string
 * through formatRightAnswer, then renders it with an EnhancedHtml config once the view has been
 * posted, so the available width can be read.
 */
package com.belvatia.activity.widget.analysis

import android.content.res.Resources
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.tools.SubjectExerciseBean
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.activity.widget.completion.CompletionView
import com.belvatia.xxb.composition.R
import com.kniost.library.EnhancedHtml
import com.kniost.library.HtmlConfig

/**
 * Passes null as the user answer to the base view, because only the completions' right answers are
 * displayed.
 */
class ChoiceAnalysis(
        parent: ViewGroup,
        data: NewQuestionListBean.Question,
        style: Int,
        completions:List<CompletionView.CompletionBean>?,
        listener: View.OnClickListener?,
        animated: Boolean? = false,
        autoPlay: Boolean? = false,
        explainVideos: ArrayList<SubjectExerciseBean.ExplainVideo>? = null
): AnalysisBaseView<ChoiceAnalysis.ChoiceViewHolder>(
        parent,
        style,
        data,
        null,
        completions,
        listener,
        animated,
        autoPlay,
        explainVideos
) {

    override fun bindViewHolder(viewHolder: ChoiceViewHolder) {
        val c = if(getStyle() == 2) formatRightAnswer(getCompletions(),false) else formatRightAnswer(getCompletions(),true)
        // The config uses the density scale type with a factor of 0.75 times the system density,
        // so a 3.0-density screen gives 2.25. It also applies vertical-centre image alignment
        // through both alignment setters.
        val builder = HtmlConfig.a_2()
        builder.a(HtmlConfig.ScaleType.DENSITY)
        builder.a(Resources.getSystem().displayMetrics.density * 0.75F)
        builder.a(HtmlConfig.ImgAlignment.VERTICAL_CENTER)
        builder.b(HtmlConfig.ImgAlignment.VERTICAL_CENTER)
        val cfg = builder.a()
        // Posting defers the rendering until the TextView has gone through layout, so its measured
        // width can feed the HTML layout.
        viewHolder.answerView?.post {
            // Fall back to the screen width minus a margin when the view is gone
            val width = viewHolder.answerView?.width ?: (Resources.getSystem().displayMetrics.widthPixels - DimensionUtils.dpToPx(14F))
            // The HTML string, config and width go to EnhancedHtml.a, and the result becomes the
            // answer text.
            viewHolder.answerView?.text = EnhancedHtml.a(getContext(), c, 0, null, null,cfg,width)

        }
    }

    override fun createViewHolder(parent: ViewGroup): ChoiceViewHolder {
        // attachToRoot is false, so the parent only supplies layout params and the view is not
        // added to it here.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_analysis_choice, parent, false)
        return ChoiceViewHolder(view)
    }

    /**
     * Separates a completion's right answers with " 或 " and separates completions with four
     * non-breaking spaces, so [[a, b], [c]] gives "a 或 b&nbsp;&nbsp;&nbsp;&nbsp;c". A null list
     * gives an empty string.
     */
    private fun formatRightAnswer(list:List<CompletionView.CompletionBean>?,isReplace:Boolean): String {
        val builder = StringBuilder("")
        list?.let {
            for (i in 0 until it.size){
                val completion = list[i]
                // A separator goes before every completion except the first, so none trails at the
                // end.
                if (i != 0) {
                    builder.append("&nbsp;&nbsp;&nbsp;&nbsp;")
                }
                val sb = StringBuilder()
                for (index in 0 until completion.rightAnswer.size){
                    sb.append(completion.rightAnswer[index])
                    // The " 或 " joiner is skipped after the last answer. A completion with an
                    // empty rightAnswer adds an empty segment, leaving just the separator.
                    if (index in 0 until completion.rightAnswer.size-1){
                        sb.append(" 或 ")
                    }
                }
                // A bare comparison sign is escaped so it renders as text in HTML
                var answser = if (TextUtils.equals("<",sb.toString())) "&lt;"
                else if (TextUtils.equals(">",sb.toString())) "&gt;"
                else sb.toString()
                // Only an answer that is exactly "<" or ">" gets escaped. Signs inside longer
                // text, such as "a<b", are appended unchanged.
                builder.append(answser)
            }
        }
        return builder.toString()
    }

    inner class ChoiceViewHolder(itemView: View) : AnalysisViewHolder(itemView){
        /**
         * This is looked up once when the holder is built, so layout_analysis_choice has to
         * provide tv_answer as a TextView.
         */
        val answerView = itemView.findViewById<View>(R.id.tv_answer) as TextView
    }
}
