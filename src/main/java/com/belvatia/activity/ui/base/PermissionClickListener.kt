/*
 * Click listener that runs the given success action and then reports the click through
 * SensorsDataAutoTrackHelper; BaseFragment uses it for its permission dialog's confirm button.
 */
package com.belvatia.activity.ui.base

import android.view.View
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

internal class PermissionClickListener(private val success: () -> Unit) : View.OnClickListener {

    @SensorsDataInstrumented
    override fun onClick(v: View) {
        success.invoke()
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
