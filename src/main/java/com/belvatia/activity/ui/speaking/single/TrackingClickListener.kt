package com.belvatia.activity.ui.speaking.single

import android.view.View

// Consumes clicks on the feedback view without further action
internal object TrackingClickListener : View.OnClickListener {
    /**
     * Setting this listener also makes the view clickable, so taps do not reach the views behind
     * it.
     */
    override fun onClick(v: View?) {

    }
}
