/*
 * Shows a confirmation screen after feedback is submitted, using a bar drawn in its own layout
 * instead of the base toolbar. Tapping the confirm text closes it.
 */
package com.belvatia.activity.ui.feedback

import android.os.Bundle
import android.view.View
import com.gyf.immersionbar.ImmersionBar
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.activity_xxb_feedback_complete.*

class XXBFeedbackCompleteActivity : BaseActivity() {
    override fun provideLayout(): Int {
        return R.layout.activity_xxb_feedback_complete
    }

    override fun enableToolbar(): Boolean {
        return false
    }

    override fun enableLightStatusBar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requests dark status bar icons for this screen.
        with(ImmersionBar.with(this)) {
            statusBarDarkFont(true, 0.2f)
            init()
        }
        // ImmersionBar offsets fake_toolbar_rl by the status bar height so the status bar does not
        // cover it.
        ImmersionBar.setTitleBar(this, *arrayOf<View>(this@XXBFeedbackCompleteActivity.fake_toolbar_rl))

        feedback_complete_tv.setOnClickListener {
            // This returns past the form, which finished itself before starting this screen.
            finish()
        }
    }
}
