/*
 * Shows the outcome of a subject exam and lets the learner retake it or reopen single questions.
 * Callers launch it through startActivity, which packs the content id, result data, subject and
 * page type into the intent. In startPresenter, the presenter reads those extras back and pushes
 * the score, stars and per-question records into this screen. A retry tap and taps on grid cells
 * go to the presenter, which starts the exam screen. The presenter must exist before either can be
 * tapped.
 */
package com.belvatia.activity.ui.result.subjectexam

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import com.belvatia.activity.data.model.tools.SubjectExamResultBean
import com.belvatia.activity.ui.result.BaseResultActivity
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_subject_exam_result.*

class SubjectExamResultActivity : BaseResultActivity(), SubjectExamResultView {

    companion object {
        /**
         * The extra keys must match the ones SubjectExamResultPresenterImpl.start reads. A null
         * context launches nothing.
         */
        fun startActivity(context: Context?, contentId: Int, data: SubjectExamResultBean.Data, subject: Int, pageType: Int = -1) {
            context?.let {
                val intent = Intent(it, SubjectExamResultActivity::class.java)
                intent.putExtra("contentId", contentId)
                intent.putExtra("data", data)
                intent.putExtra("subject", subject)
                intent.putExtra("pageType", pageType)
                it.startActivity(intent)
            }
        }
    }

    private var presenter: SubjectExamResultPresenter? = null

    override fun onCancel() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "同步教辅考试结果页"
    }

    override fun startPresenter() {
        // The presenter is created before the retry listener is set and before start runs, so both
        // can use it.
        presenter = SubjectExamResultPresenterImpl(this, this)
        again.setOnClickListener {
            presenter?.restartExam()
        }
        presenter?.start()
    }

    override fun createBottomView(parent: ViewGroup): View {
        return LayoutInflater.from(this).inflate(R.layout.layout_subject_exam_result, parent, false)
    }

    override fun showResult(records: List<SubjectExamResultBean.Record>, rightCount: Int, wrongCount: Int) {
        // The total is derived from the counts: 7 right and 3 wrong reads as 10 questions
        // completed.
        report.text = "共完成${rightCount + wrongCount}道题，答对${rightCount}个，答错${wrongCount}个"
        val adapter = SubjectExamResultAdapter(records)
        // The grid position equals the record index and is passed on as the question to open.
        adapter.setOnItemClickListener { _, _, position ->
            presenter?.openQuestion(position)
        }
        // Six cells per row, so 20 records fill four rows.
        questionsRv.layoutManager = GridLayoutManager(this, 6)
        questionsRv.adapter = adapter
    }

    override fun showPageState(pageType: Int, contentId: Int) {
    }

    override fun getStarMode(): Int {
        return 1
    }
}
