/*
 * Click handler shared across views; each click opens the app market through AppInfoUtils.
 */
package com.belvatia.activity.widget.video

import android.view.View
import com.belvatia.activity.utils.AppInfoUtils

internal object RightButtonClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        AppInfoUtils.openMarket()
    }
}
