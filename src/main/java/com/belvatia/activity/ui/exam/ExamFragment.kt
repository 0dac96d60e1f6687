/*
 * Runs the exam screen: once the view exists it creates and starts an ExamPresenterImpl, hands it
 * the host callback, and stops it when the view is destroyed. Visibility changes reach the
 * callback as pause and resume, and the answer logs shown to the presenter fall back to an empty
 * list when logs is null.
 */
package com.belvatia.activity.ui.exam

import android.os.Bundle
import android.view.View
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.ui.base.PausableListener
import com.belvatia.activity.ui.base.ScreenMarker
import com.belvatia.activity.ui.exercise.base.BaseExerciseFragment

class ExamFragment : BaseExerciseFragment<PausableListener, ExamPresenter>(), ExamView, ScreenMarker {

    companion object {}

    override val qLogBeans: List<QLogBean>
        get() = logs.orEmpty()

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.stop()
    }

    override fun onInvisible() {
        super.onInvisible()
        getCallback()?.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter = ExamPresenterImpl(context, this)
        presenter?.start()

        getCallback()?.let { presenter?.setCallback(it) }
    }

    override fun onVisible() {
        super.onVisible()
        getCallback()?.onResume()
    }
}
