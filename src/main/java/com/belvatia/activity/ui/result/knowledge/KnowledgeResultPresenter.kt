/*
 * Reads the quiz numbers from the hosting KnowledgeResultActivity's intent on start, then shows a
 * star grade from ScoreCalculator and a report sentence. For example, count 10 and right 7 give
 * "10道题目，答对7道，答错3道".
 */
package com.belvatia.activity.ui.result.knowledge

import android.content.Context
import com.belvatia.activity.data.source.ScoreCalculator

class KnowledgeResultPresenter(context: Context?, private val view: KnowledgeReportView): KnowledgeResultState {

    private var score = 0

    private var count = 0

    private var right = 0

    override var pageType = 0

    override fun start() {
        val activity = view as? KnowledgeResultActivity
        if (null != activity) {
            // A missing score extra defaults to 100, but a null intent gives 0. If the view is not
            // a KnowledgeResultActivity, every field stays 0.
            score = activity.intent?.getIntExtra("score", 100) ?: 0
            count = activity.intent?.getIntExtra("count", 0) ?: 0
            right = activity.intent?.getIntExtra("right", 0) ?: 0
            pageType = activity.intent?.getIntExtra("pageType", 0) ?: 0
        }
        view.showStars(ScoreCalculator.getGradeLevel(score))
        view.showReport("${count}道题目，答对${right}道，答错${count - right}道")
    }
}
