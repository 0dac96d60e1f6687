/*
 * Runs the practice screen on top of the shared exercise base. newInstance packs the questions,
 * logs, video list and flags into the argument bundle. onViewCreated then creates and starts an
 * ExercisePresenterImpl and hands it any callback that was stored earlier. When a lesson ends, the
 * presenter moves on to the next question. Umeng page timing for "Practice" runs between resume
 * and pause.
 */
package com.belvatia.activity.ui.exercise

import android.os.Bundle
import android.view.View
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.SubjectExerciseBean
import com.belvatia.activity.ui.base.LessonView
import com.belvatia.activity.ui.base.QuestionCallback
import com.belvatia.activity.ui.exercise.base.BaseExerciseFragment
import com.umeng.analytics.MobclickAgent

class ExerciseFragment : BaseExerciseFragment<QuestionCallback, ExercisePresenter>(), ExerciseView,
    LessonView {

    override fun onLessonEnd() {
        presenter?.goToNextQuestion()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("Practice")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("Practice")
    }

    companion object {

        fun newInstance(
            questions: ArrayList<NewQuestionListBean.Question>,
            logs: ArrayList<QLogBean>?,
            lastPage: Boolean? = true,
            scratch: Boolean = false,
            isFromSyncClass: Boolean = false,
            videoList: ArrayList<SubjectExerciseBean.ExplainVideo>? = null
        ): ExerciseFragment {
            val fragment = ExerciseFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("questions", questions)
            bundle.putParcelableArrayList("video_list", videoList)
            bundle.putParcelableArrayList("logs", logs)
            // A null lastPage is stored as true, the same as the default.
            bundle.putBoolean("last_page", lastPage ?: true)
            bundle.putBoolean("scratch", scratch)
            bundle.putBoolean("is_from_sync_class", isFromSyncClass)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter exists only from here on, so the earlier presenter?. calls in the base
        // class do nothing.
        presenter = ExercisePresenterImpl(context, this)
        presenter?.start()
        // A callback set before this point was only stored by setCallback, so it is forwarded now
        // that a presenter exists.
        getCallback()?.let { presenter?.setCallback(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
