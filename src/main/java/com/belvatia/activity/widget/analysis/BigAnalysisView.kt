/*
 * Analysis view whose right-answer area is only the inflated layout_analysis_big layout, with
 * nothing bound into it. It passes the question, but no user answer and no completions, to the
 * base class.
 */
package com.belvatia.activity.widget.analysis

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.tools.SubjectExerciseBean
import com.belvatia.xxb.composition.R

class BigAnalysisView(parent: ViewGroup,
                      /**
                       * 题
                       */
                      data: NewQuestionListBean.Question,
                      /**
                       * 样式
                       */
                      style: Int,

                      clickListener: View.OnClickListener?,

                      autoPlay: Boolean?,

                      autoExpand: Boolean?,
                      /**
                       * 同类型题讲解视频列表
                       */
                      explainVideos: ArrayList<SubjectExerciseBean.ExplainVideo>?)
    : AnalysisBaseView<BigAnalysisView.BigAnalysisHolder>(parent, style, data, null, null, clickListener, autoPlay, autoExpand, explainVideos) {

    /**
     * This field is separate from the constructor's autoExpand, which goes to the base class; it
     * stays false, so isAnimated returns false.
     */
    private var autoExpand: Boolean = false

    override fun isAnimated(): Boolean {
        return autoExpand
    }

    /**
     * Inflated without being attached, because the base class adds it to the right-answer frame.
     */
    override fun createViewHolder(parent: ViewGroup): BigAnalysisHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_analysis_big, parent, false)
        return BigAnalysisHolder(itemView)
    }

    override fun bindViewHolder(viewHolder: BigAnalysisHolder) {

    }


    inner class BigAnalysisHolder(itemView: View) : AnalysisViewHolder(itemView)
}
