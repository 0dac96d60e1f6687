/*
 * Shows the result of a listening exercise and hands the user's choice back to the caller. The
 * companion starters put the score, counts and optional timing data into the launch intent.
 * startPresenter then builds a ListenResultPresenter that reads those extras and fills in the
 * report, time, stars and buttons. The two bottom buttons forward clicks to that presenter, which
 * ends the screen through finishWithResult with RESULT_OK, while onCancel ends it with
 * RESULT_CANCELED and no data.
 */
package com.belvatia.activity.ui.result.listen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belvatia.activity.R
import com.belvatia.activity.ui.result.BaseResultActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlinx.android.synthetic.main.layout_home_listen_result.*

class HomeListenResultActivity : BaseResultActivity(), ListenResultView {

    // Null until startPresenter runs; the button listeners use a safe call, so a click before then
    // does nothing.
    private var presenter: ListenResultActions? = null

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

    // Setting a label also makes the retry button visible, which reverses any earlier hideCorrect.
    override fun setCorrectText(correctStr: String) {
        correct.text = correctStr
        correct.visibility = View.VISIBLE
    }

    override fun getStarMode(): Int {
        return 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "听力结果页"
    }

    override fun hideNext() {
        next.visibility = View.GONE
    }

    override fun hideCorrect() {
        correct.visibility = View.GONE
    }

    override fun startPresenter() {
        presenter = ListenResultPresenter(this, this).apply { start() }
    }

    override fun createBottomView(parent: ViewGroup): View {
        return LayoutInflater.from(this).inflate(com.belvatia.xxb.composition.R.layout.layout_home_listen_result, parent, false).apply {
            // Listeners are wired on the inflated view itself, which is returned unattached
            // because attachToRoot is false.
            findViewById<TextView>(R.id.correct).setOnClickListener { presenter?.retry(); SensorsDataAutoTrackHelper.trackViewOnClick(it) }
            findViewById<TextView>(R.id.next).setOnClickListener { presenter?.next(); SensorsDataAutoTrackHelper.trackViewOnClick(it) }
        }
    }

    override fun finishWithResult(result: Intent) {
        setResult(Activity.RESULT_OK, result)
        finish()
    }

    companion object {
        /**
         * Timed launch whose answer comes back under requestCode. usedTime is in seconds, and -1
         * means no time line is shown. A null context does nothing.
         */
        fun startForResult(context: Activity?, score: Int, totalCount: Int, rightCount: Int, hasNextStep: Boolean, usedTime: Int, requestCode: Int) {
            if (context != null) {
                val intent = Intent(context, HomeListenResultActivity::class.java)
                intent.putExtra("score", score)
                intent.putExtra("total", totalCount)
                intent.putExtra("rightCount", rightCount)
                intent.putExtra("hasNextStep", hasNextStep)
                intent.putExtra("usedTime", usedTime)
                context.startActivityForResult(intent, requestCode)
            }
        }

        /**
         * Untimed launch with no result: usedTime and hasNextStep are left out, so the presenter
         * sees -1 and false, shows no time and labels next 完成.
         */
        fun start(context: Context?, score: Int, totalCount: Int, rightCount: Int) {
            if (context != null) {
                val intent = Intent(context, HomeListenResultActivity::class.java)
                intent.putExtra("score", score)
                intent.putExtra("total", totalCount)
                intent.putExtra("rightCount", rightCount)
                context.startActivity(intent)
            }
        }
    }
}
