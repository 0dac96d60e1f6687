/*
 * Singleton click handler for a dialog's cancel button: it logs a tracking event, then passes the
 * clicked view to the Sensors auto-track helper.
 */
package com.belvatia.activity.ui.login

import android.view.View

import com.belvatia.activity.analytics2.SensorsTracker
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

internal object CancelClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        //\u5f39\u51fa\u786e\u8ba4\u6846\uff1a\u53d6\u6d88
        SensorsTracker.track("a_click_login_intercept_dialog_cancel_s1")
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }


}
