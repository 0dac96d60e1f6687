/*
 * Resumes a paused lesson from the exit dialog's continue button. While the question panel is
 * active it restarts the panel's countdown; otherwise it marks the fragment active and starts the
 * player, unless the VIP overlay is visible. Every path ends by reporting the click to Sensors
 * analytics.
 */
package com.belvatia.activity.ui.video

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import kotlinx.android.synthetic.main.fragment_video_new.*
import kotlinx.android.synthetic.main.layout_video_interact_panel.*

internal class ContinueClickListener(
    private val activity: FragmentActivity,
    private val fragment: VideoFragment
): View.OnClickListener{
    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        if (fragment.useOptionPanel) {
            activity.video_panel?.resumeCountDown()
        } else {
            if (activity.video_vip_cl?.visibility == View.VISIBLE) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return
            }
            fragment.isActive = true
            activity.videoView?.start()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
