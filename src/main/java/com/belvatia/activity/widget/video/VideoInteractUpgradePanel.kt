/*
 * Upgrade prompt panel that renders no question and leaves its lifecycle hooks empty. In initUI,
 * the left button hides the upgrade root layout and then dismisses the panel, and the right button
 * uses the shared RightButtonClickListener to open the app market. Both buttons are looked up with
 * safe calls, so a layout without them simply gets no listener.
 */
package com.belvatia.activity.widget.video

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.belvatia.xxb.composition.R
import com.belvatia.activity.widget.video.base.BaseVideoInteractOptionPanelView

class VideoInteractUpgradePanel(context: Context) : BaseVideoInteractOptionPanelView(context) {

    override fun getLayoutId(): Int {
        return R.layout.layout_video_interact_upgrade
    }

    override fun getQuestionType(): Int {
        return -1
    }

    override fun renderQuestion() {
    }

    override fun onShown() {
    }

    override fun onHidden() {
    }

    override fun onPrepared() {
    }

    override fun release() {
    }

    override fun onRecycle() {
    }

    override fun initUI() {
        findViewById<TextView>(R.id.tv_left)?.setOnClickListener {
            findViewById<LinearLayout>(R.id.video_interact_upgrade_root)?.visibility = View.GONE
            dismissPanel()
        }
        findViewById<TextView>(R.id.tv_right)?.setOnClickListener(RightButtonClickListener)
    }

    override fun stopPlayback() {
    }
}
