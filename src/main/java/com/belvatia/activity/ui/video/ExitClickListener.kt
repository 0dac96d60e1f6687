/*
 * Handles the exit dialog's quit button. It passes the player position in milliseconds (0 when
 * there is no player view) to the presenter's showSkipHint, finishes the host activity, then
 * reports the click to analytics.
 */
package com.belvatia.activity.ui.video

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlinx.android.synthetic.main.fragment_video_new.*

internal class ExitClickListener(
    private val activity: FragmentActivity,
    private val fragment: VideoFragment
) : View.OnClickListener {

    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        fragment.presenter?.showSkipHint(activity.videoView?.currentPosition ?: 0L)
        fragment.finishActivity()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
