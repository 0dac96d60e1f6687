/*
 * Drives the arithmetic result screen. start reads the practice results from the hosting
 * activity's intent, sends the time, stars, report and button state to the view, and then builds
 * one analysis item per question. The tap handlers finish the screen with a result intent that
 * carries an "again" or "next" flag for the caller. Values are read once in start and kept in
 * fields that the tap handlers reuse.
 */
package com.belvatia.activity.ui.result.arithmetic

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

import com.belvatia.activity.applyUISchedulers
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.SectionBean
import com.belvatia.activity.data.source.ScoreCalculator

import io.reactivex.Observable

class ArithmeticResultPresenterImpl(context: Context, private val view: ArithmeticResultView) : ArithmeticResultPresenter {

    private var score = 0
    private var total = 0
    private var rightCount = 0
    private var hasNextStep = false
    private var topics: ArrayList<SectionBean.TopicBean>? = null
    private var logs: ArrayList<QLogBean>? = null
    private var usedTime = -1

    private val resultItems = ArrayList<HomeArithmeticResultAdapter.AnalysisItem>()

    override fun start() {
        if(view is HomeArithmeticResultActivity) {
            // A missing intent gives 0, but an intent without the extra gives 100.
            score = view.intent?.getIntExtra("score",100) ?: 0
            total = view.intent?.getIntExtra("total",0) ?: 0
            rightCount = view.intent?.getIntExtra("rightCount", 0) ?: 0
            usedTime = view.intent?.getIntExtra("usedTime", -1) ?: -1
            topics = view.intent?.getParcelableArrayListExtra("questions")
            logs = view.intent?.getParcelableArrayListExtra("logs")
            hasNextStep = view.intent?.getBooleanExtra("hasNextStep",false) ?: false
        }
        // -1 marks an untimed run, and then no time is shown. Example: 125 seconds gives minute 2,
        // second 5 and the label 用时：2:05.
        if (usedTime != -1) {
            val minute = usedTime / 60
            val second = usedTime % 60
            val secondStr = if (second <= 0) "00" else if (second < 10) "0$second" else "$second"
            view.showTime("用时：${if (minute > 0) minute else 0}:$secondStr")
        }
        view.showStars(ScoreCalculator.getGradeLevel(score))
        view.showReport("共完成${total}道口算题目，答对${rightCount}道，答错${total.minus(rightCount)}道")
        // A perfect score hides the retry link. It offers 下一关 only on a timed run with
        // hasNextStep. Below 100, a timed run with hasNextStep offers 下一关 only when the score is
        // at least 40: 40 shows the button, 39 hides it. An untimed run below 100 leaves the retry
        // link as the layout has it and shows 完成.
        if (score == 100) {
            view.hideCorrect()
            if (usedTime != -1) {
                if (hasNextStep) {
                    view.showNextButton("下一关")
                } else {
                    view.showNextButton("完成")
                }
            } else {
                view.showNextButton("完成")
            }
        } else if (usedTime != -1) {
            view.showCorrect("再练一次得三星")
            if (hasNextStep) {
                if (score >= 40) {
                    view.showNextButton("下一关")
                } else {
                    view.hideNextButton()
                }
            } else {
                view.showNextButton("完成")
            }
        } else {
            view.showNextButton("完成")
        }
        loadAnalysis()
    }

    override fun onAgainClick() {
        val intent = Intent()
        intent.putExtra("again",true)
        view.setResultAndFinish(intent)
    }

    override fun onNextClick() {
        // The result depends only on hasNextStep, not on the label that start put on the button.
        if (hasNextStep) {
            view.setResultAndFinish(Intent().apply {
                putExtra("next",true)
            })
        } else {
            view.setResultAndFinish(Intent())
        }
    }

    private fun loadAnalysis() {
        Observable.create<List<HomeArithmeticResultAdapter.AnalysisItem>> {
            resultItems.clear()
            // Topics are paired with logs by index. A topic with no log, or whose log status is
            // not 0, gets no analysis, so the adapter shows it as right.
            topics?.let { topicList ->
                val span = ForegroundColorSpan(Color.parseColor("#FF7C64"))
                topicList.forEachIndexed { index, topic: SectionBean.TopicBean ->
                    val log = if (index < (logs?.size ?: 0)) logs?.get(index) else null
                    val question: SpannableString
                    val analysis: String?
                    if (log != null && log.status == 0) {
                        // Wrong answer: highlight the user's answer and keep the correct one as analysis
                        val start = topic.stem.indexOf("#A#")
                        question = SpannableString(topic.stem.replace("#A#", log.userAnswer))
                        question.setSpan(span, start, start + log.userAnswer.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        analysis = topic.stem.replace("#A#", log.answer)
                    } else {
                        val q = topic.stem.replace("#A#", log?.answer.toString())
                        question = SpannableString(q)
                        analysis = null
                    }
                    val tItem = HomeArithmeticResultAdapter.AnalysisItem(question, analysis)
                    resultItems.add(tItem)
                }
            }
            it.onNext(resultItems)
            it.onComplete()
        }.applyUISchedulers()
            .subscribe({
                view.showAnalysis(it)
            },{
                // On error no items are shown; only the progress bar is hidden.
                view.hideProgress()
            })
            .run {
                // Hands the subscription to the view so the view can dispose it.
                this@ArithmeticResultPresenterImpl.view.addDisposable(this)
            }
    }

}
