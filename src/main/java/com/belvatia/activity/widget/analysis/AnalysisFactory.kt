/*
 * Picks the concrete Analysis implementation for each kind of question. It passes the question,
 * display style, click listener and the optional animation, autoplay and explanation-video
 * settings to that class's constructor. Every method takes the same core arguments. The choice
 * variant adds completions, and the input variant adds the user's answer string. Callers only get
 * the Analysis interface back, so they reach the widget through its view and its init, refresh and
 * release methods.
 */
package com.belvatia.activity.widget.analysis

import android.view.View
import android.view.ViewGroup
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.tools.SubjectExerciseBean
import com.belvatia.activity.widget.completion.CompletionView

object AnalysisFactory {

    fun createBasicAnalysis(parent: ViewGroup,
                            data:NewQuestionListBean.Question,
                            style: Int,
                            listener: View.OnClickListener?,
                            animated: Boolean? = false,
                            autoPlay: Boolean? = false,
                            explainVideos: ArrayList<SubjectExerciseBean.ExplainVideo>? = null
    ): Analysis {
        // The basic analysis is a BigAnalysisView built from exactly these arguments, with no user
        // answer or completions passed separately.
        return BigAnalysisView(parent, data, style, listener,animated,autoPlay,explainVideos)
    }

    fun createClickSetAnalysis(parent: ViewGroup,
                               data:NewQuestionListBean.Question,
                               style: Int,
                               listener: View.OnClickListener?,
                               animated: Boolean? = false,
                               autoPlay: Boolean? = false,
                               explainVideos: ArrayList<SubjectExerciseBean.ExplainVideo>? = null
    ): Analysis {
        // Click-set questions get an empty user answer here, because ClickSetAnalysis builds its
        // text from the question's sortAnswer, not from what the user entered.
        return ClickSetAnalysis(parent,data,style,"",listener,animated,autoPlay,explainVideos)
    }

    fun createLinkLineAnalysis(parent: ViewGroup,
                               data:NewQuestionListBean.Question,
                               style: Int,
                               listener: View.OnClickListener?,
                               animated: Boolean? = false,
                               autoPlay: Boolean? = false,
                               explainVideos: ArrayList<SubjectExerciseBean.ExplainVideo>? = null
    ): Analysis {
        // Link-line analysis needs neither a user answer nor completions, since it reads the pairs
        // from the question's linkLineList.
        return LinkLineAnalysis(parent,data,style,listener,animated,autoPlay,explainVideos)
    }

    fun createChoiceAnalysis(parent: ViewGroup,
                             data:NewQuestionListBean.Question,
                             style: Int,
                             completions: List<CompletionView.CompletionBean>?,
                             listener: View.OnClickListener?,
                             animated: Boolean? = false,
                             autoPlay: Boolean? = false,
                             explainVideos: ArrayList<SubjectExerciseBean.ExplainVideo>? = null
    ): Analysis {
        // The completions carry the right answers that ChoiceAnalysis formats, and no user answer
        // is passed.
        return ChoiceAnalysis(parent,data,style,completions,listener,animated,autoPlay,explainVideos)
    }

    fun createInputAnalysis(parent: ViewGroup,
                            data:NewQuestionListBean.Question,
                            style: Int,
                            userAnswer: String,
                            listener: View.OnClickListener?,
                            animated: Boolean? = false,
                            autoPlay: Boolean? = false,
                            explainVideos: ArrayList<SubjectExerciseBean.ExplainVideo>? = null
    ): Analysis {
        // Input questions are built as ChoiceAnalysisView, which takes the user's answer string,
        // and not as ChoiceAnalysis, which takes completions.
        return ChoiceAnalysisView(parent, data,style,userAnswer,listener,animated,autoPlay,explainVideos)
    }
}
