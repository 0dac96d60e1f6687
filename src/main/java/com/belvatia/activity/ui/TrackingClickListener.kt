/*
 * A single shared click listener that passes every clicked view to the SensorsData helper for
 * click tracking and does nothing else.
 */
package com.belvatia.activity.ui

import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

internal object TrackingClickListener: View.OnClickListener {

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
