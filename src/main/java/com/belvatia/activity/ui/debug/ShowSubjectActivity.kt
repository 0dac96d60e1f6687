/*
 * Runs the exercise for one subject ID, received as the "subId" extra, and acts as the
 * CalligraphyView that ExerciseModule is given. onCreate builds the module with this activity
 * passed as both arguments, then calls loadData. A BaseMarker handed to setListener is shown
 * inside show_subject_ll, and subtitle messages appear as toasts. Reaching showResult closes the
 * screen.
 */
package com.belvatia.activity.ui.debug

import android.os.Bundle
import android.view.WindowManager
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.CalligraphyWorkData
import com.belvatia.activity.data.model.course.CourseCalligraphyBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.base.BaseMarker
import com.belvatia.activity.ui.base.CalligraphyView
import com.belvatia.activity.ui.exercise.ExerciseModule

class ShowSubjectActivity : BaseActivity(), CalligraphyView {


    override fun showResult(
        answerCount: Int,
        errorCount: Int,
        getCount: Int,
        list: List<QLogBean>?,
        words: List<CourseCalligraphyBean.Word>?,
        data: CalligraphyWorkData?
    ) {
        // Any result closes the screen, and the counts and lists passed in are not read.
        finish()
    }

    override fun provideLayout(): Int = R.layout.activity_show_subject

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "调试练习页"
        val subId = intent.getStringExtra("subId")
        // Without a subId nothing is loaded and the layout stays empty.
        if (subId != null) {
            ExerciseModule(this, this, subId, true, 31).loadData()
        }
    }

    override fun setSubtitle(message: String) {
        toast(message)
    }

    override fun onRetry() {
        super.showLoading(true)
    }

    /**
     * The marker is cast to BaseFragment and replaces the container's content.
     * commitAllowingStateLoss lets the replace go through even after the state has been saved. A
     * failed cast or commit is caught, and nothing is shown.
     */
    override fun setListener(fragment: BaseMarker) {
        try {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.show_subject_ll, fragment as BaseFragment)
                .commitAllowingStateLoss()
        } catch (ignore: Exception) {
        }
    }

    override fun setSubmitEnabled(boxTop: Int, enable: Boolean) {
    }

    override fun softInputMode(): Int = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
}
