/*
 * Stateless shared listener whose only effect is reporting the click to Sensors analytics, so the
 * view takes taps without doing anything else.
 */
package com.belvatia.activity.ui.video

import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

internal object TrackClickListener : View.OnClickListener{
    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
