/*
 * Holds the result screen's state, taken from the launching intent, and turns it into view updates
 * and exam relaunches. start must run first, because restartExam and openQuestion do nothing until
 * resultData is set.
 */
package com.belvatia.activity.ui.result.subjectexam

import android.content.Context

import com.belvatia.activity.data.model.tools.SubjectExamResultBean
import com.belvatia.activity.data.source.ScoreCalculator
import com.belvatia.activity.ui.subject.exam.SubjectExamActivity

class SubjectExamResultPresenterImpl(private val context: Context?, private val view: SubjectExamResultView)
    : SubjectExamResultPresenter {

    private var resultData: SubjectExamResultBean.Data? = null
    private var pageType = 0
    private var contentId = -1
    private var subject = 1

    override fun restartExam() {
        resultData?.let {
            // The new exam gets the same number of questions as this one, right plus wrong. This
            // screen closes only after a relaunch.
            SubjectExamActivity.launch(context, contentId, null, it.time, it.rightCount + it.wrongCount,
                    subject = subject)
            view.finish()
        }
    }

    override fun openQuestion(position: Int) {
        // Any page type other than -1 is reset to 0, so the reopened exam gets only -1 or 0. For
        // example, 3 becomes 0.
        if (pageType != -1) {
            pageType = 0
        }
        resultData?.let {
            // initIndex makes the exam open on the tapped cell.
            SubjectExamActivity.launch(context, contentId, null, -1, count = it.rightCount + it.wrongCount,
                    initIndex = position, mode = 1, subject = subject, pageType = pageType)
        }
    }

    override fun start() {
        // The cast requires the view to be SubjectExamResultActivity, or start throws.
        contentId = (view as SubjectExamResultActivity).intent.getIntExtra("contentId", -1)
        resultData = view.intent.getParcelableExtra("data")
        subject = view.intent.getIntExtra("subject", 1)
        pageType = view.intent.getIntExtra("pageType", -1)
        // Without a data extra, no score, stars or grid are shown, but showPageState is still
        // called.
        resultData?.let {
            view.showTime(it.score.toString())
            view.showStars(ScoreCalculator.getGradeLevel(it.score))
            view.showResult(it.records, it.rightCount, it.wrongCount)
        }
        view.showPageState(pageType, contentId)
    }
}
