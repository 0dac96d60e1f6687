/*
 * Holds a section's words and scores, sets the title and start-button text, and opens the
 * dictation stage. start() reads the activity's intent extras, takes the subtype and words from
 * the first item, shows them, and registers on EventBus last; stop() unregisters.
 * onSectionLogsNotify merges incoming log scores into the words on a background thread, then asks
 * the view to redraw and recomputes the button text. A score of -1 means unanswered, 100 means
 * correct, and any other value counts as wrong.
 */
package com.belvatia.activity.ui.dictation.third

import android.content.Context

import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.data.model.tools.HomeDictationSecondBean
import com.belvatia.activity.notify.SectionQuestionLogNotify
import com.belvatia.activity.notify.TimeNotify
import com.belvatia.activity.ui.dictation.stage.DictationStageActivity

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DictationThirdPresenterImpl(private val context: Context?, private val view: DictationThirdView) : DictationThirdPresenter {

    private var itemList: List<HomeDictationSecondBean.ItemList>? = null
    private var words: List<DictationListBean.Word>? = null
    private var sectionId: Long = -1
    private var sectionTitle = ""
    private var subType = 1
    private var unansweredCount = 0
    private var wrongCount = 0

    /**
     * Counters reset first because this runs again after every log event. For example, scores [-1,
     * 100, 60] give one unanswered and one wrong, and wrong takes priority in the label; all 100
     * gives the retry label.
     */
    private fun refreshStartText() {
        unansweredCount = 0
        wrongCount = 0
        words?.forEach {
            if (it.score == -1) {
                unansweredCount++
            } else if (it.score != 100) {
                wrongCount++
            }
        }
        if (wrongCount > 0) {
            view.setStartButtonText("消灭错字得三星")
        } else if (unansweredCount > 0) {
            view.setStartButtonText("开始听写")
        } else {
            view.setStartButtonText("再次听写")
        }
    }

    override fun startDictation() {
        // Does nothing until start() has loaded the item list.
        if (itemList != null) {
            DictationStageActivity.startFromItems(context, itemList as ArrayList<HomeDictationSecondBean.ItemList>, sectionId.toInt(), sectionTitle)
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onDictationWordCollectStatusChanged(event: TimeNotify) {
        // As soon as there is any word, this handler ends in a NullPointerException.
        words?.forEach {
            it.qid
            event.qid
            throw NullPointerException()
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onSectionLogsNotify(event: SectionQuestionLogNotify) {
        words?.let { myWords ->
            event.logs.forEach { qLog ->
                myWords.forEach { myWord ->
                    if (myWord.qid.toLong() == qLog.id && (myWord.score == -1 || qLog.score == 100)) {
                        myWord.score = qLog.score
                    }
                }
            }
            view.notifyWordsChanged()
        }
        // Also runs when words is null; both counts then stay zero and the button shows the retry
        // label.
        refreshStartText()
    }

    override fun start() {
        // A missing sectionId falls back to -1.
        sectionId = (view as DictationThirdActivity).intent.getLongExtra("sectionId", -1)
        itemList = view.intent.getParcelableArrayListExtra("list")
        sectionTitle = view.intent.getStringExtra("sectionTitle")
        // Only the first item decides the subtype; a null list gives -1 and an empty title.
        subType = itemList?.get(0)?.subType ?: -1
        val title = when (subType) {
            1 -> "我会写"
            2 -> "我会认"
            3 -> "词语"
            else -> ""
        }
        view.setTitleText(title)

        words = itemList?.get(0)?.transformedWords
        itemList?.get(0)?.timeLength
        refreshStartText()
        words?.let {
            view.showWords(it)
        }
        // Registered after the words are loaded, so log events never arrive before there is a list
        // to merge into.
        EventBus.getDefault().register(this)
    }

    override fun stop() {
        EventBus.getDefault().unregister(this)
    }
}
