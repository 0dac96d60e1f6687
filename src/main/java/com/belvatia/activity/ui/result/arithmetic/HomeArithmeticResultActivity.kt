/*
 * Arithmetic result screen built on the base result activity. It supplies the bottom panel with
 * the report, retry and next controls, creates the presenter once that panel is added, and applies
 * the presenter's display calls to the panel's views. Taps on retry and next go to the presenter,
 * which finishes the screen with RESULT_OK and a result intent; the close button finishes with
 * RESULT_CANCELED. The companion start method packs the practice results into the intent extras
 * that the presenter reads.
 */
package com.belvatia.activity.ui.result.arithmetic

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.belvatia.activity.R
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.SectionBean
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.ui.result.BaseResultActivity
import kotlinx.android.synthetic.main.layout_home_arithmetic_result.*

class HomeArithmeticResultActivity : BaseResultActivity(), ArithmeticResultView {

    private var presenter: ArithmeticResultPresenter? = null

    // 0 selects the setLightStars path in the base showStars.
    override fun getStarMode() = 0

    override fun onCancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun setResultAndFinish(result: Intent) {
        setResult(Activity.RESULT_OK,result)
        finish()
    }

    override fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    override fun showAnalysis(list: List<HomeArithmeticResultAdapter.AnalysisItem>) {
        progressBar.visibility = View.GONE
        // An empty list leaves the list view as the layout sets it; only the progress bar is
        // hidden.
        if (!list.isNullOrEmpty()) {
            resultRv.visibility = View.VISIBLE
            resultRv.layoutManager = LinearLayoutManager(this)
            resultRv.adapter = HomeArithmeticResultAdapter(list)
        }
    }

    override fun hideNextButton() {
        next.visibility = View.GONE
    }

    // Only the text changes here; visibility is changed only by hideNextButton.
    override fun showNextButton(nextStr: String) {
        next.text = nextStr
    }

    override fun showReport(reportContent: String) {
        report.text = reportContent
    }

    override fun hideCorrect() {
        correct.visibility = View.GONE
    }

    override fun showCorrect(correctStr: String) {
        correct.text = correctStr
        correct.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("口算结果页")
    }

    override fun startPresenter() {
        // Runs from the base onCreate after the bottom panel is added, so the views the presenter
        // updates already exist.
        presenter = ArithmeticResultPresenterImpl(this,this)
        presenter?.start()
    }

    override fun createBottomView(parent: ViewGroup): View {
        // Inflated against the parent to get layout params but not attached; the base activity
        // adds it with full-size params.
        return LayoutInflater.from(this).inflate(com.belvatia.xxb.composition.R.layout.layout_home_arithmetic_result,parent,false).apply {
            findViewById<TextView>(R.id.correct).setOnClickListener {
                presenter?.onAgainClick()
            }
            findViewById<TextView>(R.id.next).setOnClickListener {
                presenter?.onNextClick()
            }
        }
    }

    companion object {

        fun start(activity: Activity?, score: Int, total: Int, rightCount: Int, hasNextStep: Boolean, usedTime: Int, questions: ArrayList<SectionBean.TopicBean>?, logs: ArrayList<QLogBean>?, requestCode: Int) {
            activity?.let { ctx ->
                val intent = Intent(ctx, HomeArithmeticResultActivity::class.java)
                intent.putExtra("score",score)
                intent.putExtra("total",total)
                intent.putExtra("rightCount",rightCount)
                intent.putExtra("hasNextStep",hasNextStep)
                intent.putExtra("usedTime",usedTime)
                // Questions are optional; without them no analysis items are built.
                questions?.let { intent.putParcelableArrayListExtra("questions",it) }
                intent.putParcelableArrayListExtra("logs",logs)
                ctx.startActivityForResult(intent,requestCode)
            }
        }

    }

}
