/*
 * Shows the result of a speaking exercise. The companion starters put the score, count and
 * optional timing data into the launch intent. startPresenter builds a SpeakResultPresenter that
 * reads them and fills in the screen, and the bottom buttons forward clicks to it. The screen
 * closes with RESULT_OK and the presenter's intent, or with RESULT_CANCELED from onCancel.
 */
package com.belvatia.activity.ui.result.speak

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvatia.activity.ui.result.BaseResultActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlinx.android.synthetic.main.layout_home_speak_result.*
import kotlinx.android.synthetic.main.layout_home_speak_result.view.*

class HomeSpeakResultActivity : BaseResultActivity(), SpeakResultView {

    // Set in startPresenter; clicks before that are ignored through the safe call.
    private var presenter: SpeakResultActions? = null

    override fun onCancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun setNextText(nextStr: String) {
        next.text = nextStr
    }

    override fun setReportText(reportContent: String) {
        report.text = reportContent
    }

    // Showing a label also makes retry visible, which reverses an earlier hideCorrect.
    override fun setCorrectText(correctStr: String) {
        correct.text = correctStr
        correct.visibility = View.VISIBLE
    }

    override fun getStarMode(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "口语结果页"
    }

    override fun hideNext() {
        next.visibility = View.GONE
    }

    override fun hideCorrect() {
        correct.visibility = View.GONE
    }

    override fun startPresenter() {
        presenter = SpeakResultPresenter(this, this).apply { start() }
    }

    override fun createBottomView(parent: ViewGroup): View {
        return LayoutInflater.from(this).inflate(com.belvatia.xxb.composition.R.layout.layout_home_speak_result, parent, false).apply {
            // correct and next here resolve to the synthetic accessors on the inflated view, which
            // is returned unattached because attachToRoot is false.
            correct.setOnClickListener { presenter?.retry(); SensorsDataAutoTrackHelper.trackViewOnClick(it) }
            next.setOnClickListener { presenter?.next(); SensorsDataAutoTrackHelper.trackViewOnClick(it) }
        }
    }

    override fun finishWithResult(result: Intent) {
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    companion object {
        /**
         * Timed launch answered under requestCode. Unlike the listening screen it carries no right
         * count, since the presenter judges pass or fail from the score alone. A null context does
         * nothing.
         */
        fun startForResult(context: Activity?, score: Int, totalCount: Int, hasNextStep: Boolean, usedTime: Int, requestCode: Int) {
            if (context != null) {
                val intent = Intent(context, HomeSpeakResultActivity::class.java)
                intent.putExtra("score", score)
                intent.putExtra("total", totalCount)
                intent.putExtra("hasNextStep", hasNextStep)
                intent.putExtra("usedTime", usedTime)
                context.startActivityForResult(intent, requestCode)
            }
        }
        /**
         * Untimed launch: without usedTime the presenter shows no time, uses the subject setting
         * for the report and labels next 完成.
         */
        fun start(context: Context?, score: Int, totalCount: Int) {
            if (context != null) {
                val intent = Intent(context, HomeSpeakResultActivity::class.java)
                intent.putExtra("score", score)
                intent.putExtra("total", totalCount)
                context.startActivity(intent)
            }
        }
    }
}
