/*
 * Shows a daily learning popup described by a LearningPagePopBean.Pop passed under the "pop"
 * argument, with its cover drawn with rounded corners. Tapping the background reports the pop as
 * done, routes to its path and closes the dialog. The close button only closes it.
 */
package com.belvatia.activity.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.LearningPagePopBean
import com.belvatia.activity.http.repository.CourseRepository
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.image.base.ImageLoadScaleType
import com.belvatia.activity.mainScope
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.utils.JumpUtils
import kotlinx.coroutines.launch

class DailyLearningAlert: XXBBaseDialog() {

    companion object {
    }

    override fun getLayoutId() = R.layout.dialog_daily_learning_alert

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // This is null when no "pop" argument was set, and the code then falls back to a null
        // cover, id 0 and an empty path.
        val pop = arguments?.getParcelable<LearningPagePopBean.Pop>("pop")
        XXBImageLoader.instance.displayRoundImage(context,
                pop?.cover,
                requireView().findViewById(R.id.cover_iv),
                10f,
                ImageLoadScaleType.TYPE_FIT_XY)
        requireView().findViewById<ImageView>(R.id.bg_iv).setOnClickListener {
            // If the host is not a BaseActivity, the tap does nothing, not even dismiss.
            val activity = activity as? BaseActivity
            activity?.let {
                // The report is launched and not awaited, so routing and dismissal happen at once.
                mainScope(it).launch {
                    CourseRepository.instance.postLearningPagePopDone(pop?.id ?: 0)
                }
                JumpUtils.route(it, pop?.path ?: "")
                dismissAllowingStateLoss()
            }
        }
        requireView().findViewById<ImageView>(R.id.close_iv).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
