/*
 * Shows a click-set question's answer by joining the contents of the question's sortAnswer into
 * one TextView line. It plugs into AnalysisBaseView: createViewHolder inflates
 * layout_analysis_click_set, and bindViewHolder fills the holder's text. On release it also drops
 * the click listener.
 */
package com.belvatia.activity.widget.analysis

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.tools.SubjectExerciseBean
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.xxb.composition.R

class ClickSetAnalysis(
        parent: ViewGroup,
        data: NewQuestionListBean.Question,
        style: Int,
        userAnswer: String,
        listener: View.OnClickListener?,
        animated: Boolean? = false,
        autoPlay: Boolean? = false,
        explainVideos: ArrayList<SubjectExerciseBean.ExplainVideo>? = null
) : AnalysisBaseView<ClickSetAnalysis.ClickSetViewHolder>(
        parent,
        style,
        data,
        userAnswer,
        null,
        listener,
        animated,
        autoPlay,
        explainVideos
) {
    /**
     * The base release runs first, and then the listener is set to null so this widget no longer
     * references it.
     */
    override fun release() {
        super.release()
        setClickListener(null)
    }

    override fun bindViewHolder(viewHolder: ClickSetViewHolder) {
        val sort = StringBuilder()
        // A null or empty sortAnswer leaves the text empty. Otherwise each item's content is
        // followed by two spaces, so ["A", "B"] gives "A  B  ".
        getQuestion()?.takeIf { !it.sortAnswer.isNullOrEmpty() }?.sortAnswer?.forEach {
            sort.append(it.content).append("  ")
        }

        viewHolder.answerView?.text = sort.toString()
    }

    override fun createViewHolder(parent: ViewGroup): ClickSetViewHolder {
        val root = LayoutInflater.from(getContext()).inflate(R.layout.layout_analysis_click_set, parent, false)
        return ClickSetViewHolder(root)
    }

    inner class ClickSetViewHolder(itemView: View) : AnalysisViewHolder(itemView) {
        /**
         * layout_analysis_click_set must contain tv_answer as a TextView, or this cast fails when
         * the holder is created.
         */
        val answerView = itemView.findViewById<View>(R.id.tv_answer) as TextView
    }
}
