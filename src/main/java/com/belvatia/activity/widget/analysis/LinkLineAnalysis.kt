/*
 * Shows a link-line question's correct pairing by handing the question's linkLineList to a
 * LinkLineView. createViewHolder inflates layout_analysis_link_line, and bindViewHolder passes the
 * list to the holder's view. When the list is null, nothing is set and the view keeps its inflated
 * state.
 */
package com.belvatia.activity.widget.analysis

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.tools.SubjectExerciseBean
import com.belvatia.activity.widget.linklineview.LinkLineView
import com.belvatia.xxb.composition.R

class LinkLineAnalysis(
        parent: ViewGroup,
        data: NewQuestionListBean.Question,
        style: Int,
        listener: View.OnClickListener?,
        animated: Boolean? = false,
        autoPlay: Boolean? = false,
        explainVideos: ArrayList<SubjectExerciseBean.ExplainVideo>? = null
) : AnalysisBaseView<LinkLineAnalysis.LinkLineViewHolder>(
    parent,
    style,
    data,
    null,
    null,
    listener,
    animated,
    autoPlay,
    explainVideos
) {
    override fun bindViewHolder(viewHolder: LinkLineViewHolder) {
        getQuestion()?.linkLineList ?.let {
            // Half the list size is passed as the second argument, so a list of 6 entries gives 3.
            // An odd size rounds down, so 5 also gives 2.
            viewHolder.linkLineView?.setData(it, it.size / 2, true)
        }
    }

    override fun createViewHolder(parent: ViewGroup): LinkLineViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_analysis_link_line, parent, false)
        return LinkLineViewHolder(
            view
        )
    }

    inner class LinkLineViewHolder(itemView: View) : AnalysisViewHolder(itemView){
        /**
         * The view is found once in layout_analysis_link_line under llv_link_line_answer and cast
         * to LinkLineView.
         */
        val linkLineView = itemView.findViewById<View>(R.id.llv_link_line_answer) as LinkLineView
    }
}
