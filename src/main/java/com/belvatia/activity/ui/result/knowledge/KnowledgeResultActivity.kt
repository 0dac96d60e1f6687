/*
 * Result page for a knowledge quiz, started through navigate with score, count, right and pageType
 * as intent extras. startPresenter creates KnowledgeResultPresenter, which reads those extras and
 * sends stars and report text back through showReport. The analysis button finishes with
 * RESULT_OK. onCancel finishes with RESULT_CANCELED. While the presenter's pageType is 11010, both
 * onCancel and the back key also close SubjectExerciseActivity instances. onCreate may show a
 * FakeScholarshipDialog at most once per day.
 */
package com.belvatia.activity.ui.result.knowledge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.activity.ui.result.BaseResultActivity
import com.belvatia.activity.ui.subject.exercise.SubjectExerciseActivity
import com.belvatia.activity.utils.AppActivityManager
import com.belvatia.activity.widget.dialog.FakeScholarshipDialog
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_home_knowledge_result.view.*

class KnowledgeResultActivity : BaseResultActivity(), KnowledgeReportView {

    private var presenter: KnowledgeResultState? = null

    override fun getStarMode(): Int = 0

    override fun createBottomView(parent: ViewGroup): View {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_home_knowledge_result, parent, false)
        // Finishes with RESULT_OK and no data.
        view.viewAnalysis.setOnClickListener {
            setResultAndFinish(null)
        }
        return view
    }

    override fun showReport(reportContent: String) {
        findViewById<TextView>(com.belvatia.activity.R.id.report).text = reportContent
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = ""

        // The dialog needs both the config flag and the daily check to pass; if either fails,
        // onCreate ends here.
        if (!ConfigStore.enableUpgradeDialog || !AppKvStore.shouldShowScholarToday()) {
            return
        }

        val dialog = FakeScholarshipDialog.newInstance(null, 1, "", "", null, null, null)
        // Neither touching outside nor the back key dismisses it, so the dialog has to be closed
        // from inside.
        dialog.setCanceledOnTouch(false)
        dialog.setCancelable(false)
        dialog.showIn(this)
        // Marked after showing, so a later onCreate on the same day, such as one after the
        // activity is recreated, skips the dialog.
        AppKvStore.markScholarShownToday()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if(KeyEvent.KEYCODE_BACK == keyCode){
            openSubjectExerciseIfNeeded()
        }
        // Back still goes through the normal handling; the exercise activities are closed before
        // it runs.
        return super.onKeyDown(keyCode, event)
    }

    override fun startPresenter() {
        presenter = KnowledgeResultPresenter(this, this).also {
            it.start()
        }
    }

    override fun onCancel() {
        setResult(Activity.RESULT_CANCELED)
        finish()
        // Called after finish, which only schedules the close, so presenter and its pageType can
        // still be read here.
        openSubjectExerciseIfNeeded()
    }

    private fun openSubjectExerciseIfNeeded() {
        // Copied to a local val so the null check smart-casts the mutable property.
        val presenter = presenter
        // A null presenter, meaning startPresenter has not run, skips closing the exercise
        // activities.
        if (null != presenter && presenter.pageType == 11010) {
            AppActivityManager.instance.finishActivities(SubjectExerciseActivity::class.java)
        }
    }

    private fun setResultAndFinish(data: Intent?) {
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    companion object {

        fun navigate(
            activity: Activity?,
            score: Int,
            count: Int,
            right: Int,
            requestCode: Int,
            pageType: Int
        ) {
            // A null activity makes the call do nothing.
            if (null == activity) return
            val intent = Intent(activity, KnowledgeResultActivity::class.java)
            intent.putExtra("score", score)
            intent.putExtra("count", count)
            intent.putExtra("right", right)
            intent.putExtra("pageType", pageType)
            // The caller receives requestCode back with RESULT_OK from the analysis button or
            // RESULT_CANCELED from onCancel.
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
