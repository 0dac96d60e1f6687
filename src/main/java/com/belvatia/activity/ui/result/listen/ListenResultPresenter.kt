/*
 * Decides what the listening result screen shows and what it returns. start reads the launch
 * extras, formats the elapsed time and picks the stars from the score. It chooses the button
 * labels from three things: whether every answer was right, whether the run was timed, and whether
 * a next step exists. retry and next later build the intent the caller receives.
 */
package com.belvatia.activity.ui.result.listen

import android.content.Context
import android.content.Intent
import com.belvatia.activity.data.source.ScoreCalculator

class ListenResultPresenter(context: Context?, private val view: ListenResultView) : ListenResultActions {

    private var score = 0

    private var total = 0

    private var rightCount = 0

    /**
     * -1 marks an untimed run: no time is shown and the next button always reads 完成.
     */
    private var usedTime = -1

    private var hasNextStep = false

    override fun retry() {
        val intent = Intent()
        intent.putExtra("again", true)
        view.finishWithResult(intent)
    }

    /**
     * Both outcomes finish with RESULT_OK; only with a next step does the intent carry next=true,
     * and otherwise it is empty.
     */
    override fun next() {
        if (hasNextStep) {
            val intent = Intent()
            intent.putExtra("next", true)
            view.finishWithResult(intent)
        } else {
            val intent = Intent()
            view.finishWithResult(intent)
        }
    }

    override fun start() {
        (view as? HomeListenResultActivity)?.run {
            // A missing score extra reads as 100, while a null intent gives 0.
            score = intent?.getIntExtra("score", 100) ?: 0
            total = intent?.getIntExtra("total", 0) ?: 0
            rightCount = intent?.getIntExtra("rightCount", 0) ?: 0
            usedTime = intent?.getIntExtra("usedTime", -1) ?: -1
            hasNextStep = intent?.getBooleanExtra("hasNextStep", false) ?: false
        }
        if (usedTime != -1) {
            // minutes:seconds, seconds padded to two digits
            val seconds = usedTime % 60
            val minutes = usedTime / 60
            // Example: usedTime 125 gives 2 minutes and 5 seconds, shown as 2:05; any non-positive
            // seconds value prints 00.
            val secondsStr = if (seconds <= 0) "00" else if (seconds < 10) "0$seconds" else seconds.toString()
            view.showTime("用时：" + (if (minutes > 0) minutes else 0) + ':' + secondsStr)
        }
        view.showStars(ScoreCalculator.getGradeLevel(score))
        view.setReportText("共完成" + total + "道听力题目，答对" + rightCount + "道，答错" + (total - rightCount) + "道")
        if (total == rightCount) {
            view.hideCorrect()
            if (usedTime != -1) {
                if (hasNextStep) {
                    view.setNextText("下一关")
                } else {
                    view.setNextText("完成")
                }
            } else {
                view.setNextText("完成")
            }
        } else {
            if (usedTime != -1) {
                view.setCorrectText("再练一次得三星")
                if (!hasNextStep) {
                    view.setNextText("完成")
                } else {
                    // For a timed run with mistakes and a next step, a score of 40 or more still
                    // offers 下一关. A lower score hides next, so only retry remains.
                    if (score >= 40) {
                        view.setNextText("下一关")
                    } else {
                        view.hideNext()
                    }
                }
            } else {
                view.setNextText("完成")
            }
        }
    }

}
