/*
 * Analysis view that shows the correct answer of a choice or true/false question as text. The text
 * depends on the question type, and bindViewHolder writes it into the tv_answer view once the base
 * class has filled the shared container.
 */
package com.belvatia.activity.widget.analysis

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.tools.SubjectExerciseBean
import com.belvatia.xxb.composition.R

class ChoiceAnalysisView(parent: ViewGroup,
                         /**
                          * 题
                          */
                         data: NewQuestionListBean.Question,
                         /**
                          * 样式
                          */
                         style: Int,
                         /**
                          * 用户答案
                          */
                         userAnswer: String,

                         clickListener: View.OnClickListener?,

                         /**
                          * 是否自动播放音频
                          */
                         autoPlay: Boolean? = false,

                         autoExpand: Boolean? = false,
                         /**
                          * 同类型题讲解视频列表
                          */
                         explainVideos: ArrayList<SubjectExerciseBean.ExplainVideo>? = null)
    : AnalysisBaseView<ChoiceAnalysisView.ChoiceViewHolder>(parent, style, data, userAnswer, null, clickListener, autoPlay, autoExpand, explainVideos) {

    /**
     * Type 1 reads choiceAnswer and type 11 reads listeningAnswer, each as a 1-based option
     * number: 3 gives 'A' + 3 - 1 = 'C'. Any other type is read as true/false.
     */
    private fun getAnswerText(): String {
        return if (getQuestion()?.type == 1) {
            ('A' + (getQuestion()?.choiceAnswer ?: 0) - 1)
                    .toString()
                    .replace("<p>".toRegex(), "")
                    .replace("</p>".toRegex(), "")
        } else if (getQuestion()?.type == 11) {
            ('A' + (getQuestion()?.listeningAnswer ?: 0) - 1)
                    .toString()
                    .replace("<p>".toRegex(), "")
                    .replace("</p>".toRegex(), "")
        } else {
            // Shows 正确 only when the answer is true; a false or missing answer shows 错误.
            if (getQuestion()?.judgementAnswer?.answer == true) "正确" else "错误"
        }
    }


    override fun bindViewHolder(viewHolder: ChoiceViewHolder) {
        // Called by the base class at the end of refresh2, which first runs during construction.
        viewHolder.answerView?.text = getAnswerText()
    }

    override fun createViewHolder(parent: ViewGroup): ChoiceViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_analysis_choice, parent, false)
        return ChoiceViewHolder(itemView)
    }

    inner class ChoiceViewHolder(itemView: View) : AnalysisViewHolder(itemView) {
        /**
         * The layout must contain a TextView with id tv_answer; the cast fails otherwise, even
         * though the property type allows null.
         */
        val answerView: TextView? = itemView.findViewById<View>(R.id.tv_answer) as TextView
    }

}
