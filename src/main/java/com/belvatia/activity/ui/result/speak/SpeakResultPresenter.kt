/*
 * Decides what the speaking result screen shows and returns. start reads the launch extras,
 * formats the elapsed time and rates stars from the score. It writes a report whose average-score
 * part depends on a ConfigStore flag. It then sets the buttons by whether the score reaches 80,
 * whether the run was timed and whether a next step exists, and retry and next build the intent
 * handed back.
 */
package com.belvatia.activity.ui.result.speak

import android.content.Context
import android.content.Intent
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.data.source.ScoreCalculator

class SpeakResultPresenter(context: Context?, private val view: SpeakResultView) : SpeakResultActions {

    private var score = 0

    private var total = 0

    /**
     * -1 marks an untimed run: no time is shown, speakSubjectEvaluate governs the report and next
     * reads 完成.
     */
    private var usedTime = -1

    private var hasNextStep = false

    override fun retry() {
        val intent = Intent()
        intent.putExtra("again", true)
        view.finishWithResult(intent)
    }

    /**
     * Both paths finish with RESULT_OK; next=true is added only when a next step exists.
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
        (view as? HomeSpeakResultActivity)?.run {
            score = intent?.getIntExtra("score", 100) ?: 0
            total = intent?.getIntExtra("total", 0) ?: 0
            usedTime = intent?.getIntExtra("usedTime", -1) ?: -1
            hasNextStep = intent?.getBooleanExtra("hasNextStep", false) ?: false
        }
        if (usedTime != -1) {
            // minutes:seconds, seconds padded to two digits
            val seconds = usedTime % 60
            val minutes = usedTime / 60
            // Example: usedTime 59 gives 0 minutes and 59 seconds, shown as 0:59.
            val secondsStr = if (seconds <= 0) "00" else if (seconds < 10) "0$seconds" else seconds.toString()
            view.showTime("用时：" + (if (minutes > 0) minutes else 0) + ':' + secondsStr)
        }
        view.showStars(ScoreCalculator.getStarRating(score))
        // Untimed and timed runs read different flags, so the average score can be shown in one
        // mode and left out in the other.
        if (usedTime == -1) {
            if (ConfigStore.speakSubjectEvaluate) {
                view.setReportText("共完成" + total + "道口语评测题目，平均得分" + score + "分")
            } else {
                view.setReportText("共完成" + total + "道口语评测题目")
            }
        } else {
            if (ConfigStore.speakToolsEvaluate) {
                view.setReportText("共完成" + total + "道口语评测题目，平均得分" + score + "分")
            } else {
                view.setReportText("共完成" + total + "道口语评测题目")
            }
        }
        // 80 is the pass mark here. For example, a timed score of 65 with a next step shows retry
        // and 下一关, while a score of 30 shows retry and hides next.
        if (score >= 80) {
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
