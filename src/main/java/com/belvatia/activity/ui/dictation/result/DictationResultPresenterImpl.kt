/*
 * Shows the outcome of one dictation round. start copies the score, word list, correct count,
 * elapsed seconds, next-step flag and section title out of the hosting activity's intent. The view
 * then calls the show and finish methods to render or close the screen. Per-word handwriting
 * bitmaps arrive later over EventBus. start must therefore run before stop, which unregisters.
 */
package com.belvatia.activity.ui.dictation.result

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.data.source.ScoreCalculator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DictationResultPresenterImpl(private val context: Context?, private val view: DictationResultView): DictationPresenter {
    private var score: Int = 0
    private var words: ArrayList<DictationListBean.Word>? = null
    /**
     * One bitmap list per word, indexed in step with words; it stays null until a
     * DictationWordsBitmapWrapper is delivered.
     */
    private var wordBitmaps: List<List<Bitmap>>? = null
    private var rightCount = 0
    private var sectionTitle: String = ""
    /**
     * -1 means the round was not timed; showResultSummary then skips the time title and changes
     * which buttons appear.
     */
    private var usedTime = -1
    private var hasNextStep: Boolean = false

    override fun start() {
        view.let {
            if(it is DictationResultActivity) {
                // Extras are read only when the view is a DictationResultActivity; for any other
                // view the defaults stay, leaving words null.
                score = it.intent?.getIntExtra("score", 100) ?: 0
                words = it.intent?.getParcelableArrayListExtra("words")
                rightCount = it.intent?.getIntExtra("rightCount", 0) ?: 0
                usedTime = it.intent?.getIntExtra("usedTime", -1) ?: -1
                hasNextStep = it.intent?.getBooleanExtra("hasNextStep", false) ?: false
                sectionTitle = it.intent.getStringExtra("sectionTitle")!!
            }
        }
        view.showShareResult(rightCount)

        // Registration comes before the ready notice is posted, so a bitmap wrapper sent in
        // response can already reach onWordsBitmapLoaded.
        EventBus.getDefault().register(this)

        EventBus.getDefault().post(DictationResultReadyNotify(true))

        // words must be non-null here, because the non-null assertion is reached whenever at least
        // one answer was right.
        if (rightCount > 0) {
            view.showResultData(score, rightCount, words!!, hasNextStep, usedTime, sectionTitle, 1)
        }
    }

    override fun stop() {
        EventBus.getDefault().unregister(this)
    }

    override fun showResult() {
        view.showResultData(score, rightCount, words!!, hasNextStep, usedTime, sectionTitle, 1)
    }

    override fun showResultSummary() {
        if(context == null) return
        // Splits seconds into minutes and zero-padded seconds, e.g. 125 gives minute 2 and second
        // 5, shown as "用时：2:05"; 60 gives "1:00".
        if (usedTime != -1) {
            val second = usedTime % 60
            val minute = usedTime / 60
            val secondStr = when {
                second <= 0 -> "00"
                second < 10 -> "0$second"
                else -> second.toString()
            }
            val minuteStr = when {
                minute <= 0 -> 0
                else -> minute
            }
            val timeStr = "用时：$minuteStr:$secondStr"
            view.showTitle(timeStr)
        }
        val level = ScoreCalculator.getGradeLevel(score)
        view.showStars(level)

        val wrongCount = (words?.size ?: 0) - rightCount

        val bottomStr = "共完成" + (words?.size ?: 0) + "个，写对" + rightCount + "个，"

        val summary = bottomStr + "错" + wrongCount + "个"

        view.showReport(summary)

        words?.let {
           view.showWords(it)
        }
        // Button rules: with wrong words, a timed round offers the three-star correction; its next
        // button reads "完成" without a next step, "下一关" with one and a score of at least 60, and is
        // hidden otherwise. An untimed round only offers correction. With no wrong words the
        // correction button hides, and only timed rounds show next or finish.
        if (wrongCount > 0) {
            if (usedTime != -1) {
                val btnText = "消灭错字得三星"
                view.showCorrect(btnText)
                if (!hasNextStep) {
                    view.showNext("完成")
                } else {
                    if (score >= 60)
                        view.showNext("下一关")
                    else
                        view.hideNext()
                }
            } else {
                view.showCorrect("消灭错字")
                view.hideNext()
            }
        }
        else {
            view.hideCorrect()
            if (usedTime != -1) {
                if (hasNextStep) {
                    view.showNext("下一关")
                } else {
                    view.showNext("完成")
                }
            } else {
                view.hideNext()
            }
        }
    }

    override fun showWordResult(position: Int) {
        // A null list counts as size -1, so any non-negative position returns early until both
        // words and bitmaps are loaded.
        if (position >= (words?.size ?: -1) || (position >= (wordBitmaps?.size ?: -1))) {
            return
        }
        val word = words?.get(position)
        val bitmaps = wordBitmaps?.get(position)
        if (word == null) return
        if (word.word.length == 1) {
            if (bitmaps != null) {
                view.showWordDialog(word.word, bitmaps[0], word.score == 100)
            }
        } else {
            if (bitmaps != null) {
                // The "|"-separated integers fill the four slots in order, e.g. "1|0|1" gives [1,
                // 0, 1, 0]; unused slots stay 0.
                val answer = intArrayOf(0, 0, 0, 0)
                val seq = word.answer?.split("|")
                seq?.forEachIndexed { index, s ->
                    answer[index] = Integer.parseInt(s)
                }
                view.showReportDialog(word.word, bitmaps.toMutableList(), answer)
            }
        }
    }

    /**
     * The caller learns through the result intent's nextStep extra whether to continue; without a
     * next step the screen closes as cancelled.
     */
    override fun onNextStep() {
        if (hasNextStep) {
            val intent = Intent()
            intent.putExtra("nextStep", true)
            view.finishWithResult(intent)
        } else {
            view.finishCancelled()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWordsBitmapLoaded(bitmaps: DictationWordsBitmapWrapper) {
        wordBitmaps = bitmaps.bitmaps
    }

    /**
     * 需要继续做的题目
     */
    override fun finishWithWrongWords() {
        // Words scoring exactly 100 are dropped; if words is null, no result is set and the screen
        // stays open.
        words?.let {
            val wrongWords = ArrayList<DictationListBean.Word>()
            it.forEach {word ->
                if (word.score != 100)
                    wrongWords.add(word)
            }

            val intent = Intent()
            intent.putParcelableArrayListExtra("words", wrongWords)
            view.finishWithResult(intent)
        }
    }
}
