/*
 * Loads the steps of one dictation section, turns them into the adapter's step rows, and keeps
 * those rows in step with results posted over the event bus. start reads the section id and title
 * from the activity intent, shows the title, begins loading and registers for events; stop
 * unregisters. Score events update stars and word scores on a background thread and record the
 * changed row. The next resume then recomputes availability and asks the view to show that row.
 * The raw item list is kept beside the rows so that openStepFrom can launch the next screen with
 * current scores.
 */
package com.belvatia.activity.ui.dictation.second

import android.content.Context
import com.belvatia.activity.applyUISchedulers
import com.belvatia.activity.data.model.tools.HomeDictationSecondBean
import com.belvatia.activity.data.source.ScoreCalculator
import com.belvatia.activity.notify.SectionQuestionLogNotify
import com.belvatia.activity.notify.TimeNotify
import com.belvatia.activity.http.repository.DictationRepository
import com.belvatia.activity.ui.dictation.second.DictationSecondAdapter.DictationStepWrapper
import com.belvatia.activity.ui.dictation.second.DictationSecondAdapter.DictationStepWrapper.Companion.LEFT
import com.belvatia.activity.ui.dictation.second.DictationSecondAdapter.DictationStepWrapper.Companion.RIGHT
import com.belvatia.activity.ui.dictation.third.DictationThirdActivity
import com.belvatia.activity.utils.NetworkUtils
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DictationSecondPresenter(private val context: Context?, private val view: DictationSecondView) :
    DictationSecondPresenterContract {

    /**
     * Rows built by loadQuestions and later mutated in place by events and by resume.
     */
    private val stepItems = ArrayList<DictationStepWrapper>()
    private var sectionId = -1
    private var sectionTitle = ""
    /**
     * Raw section data kept for openStepFrom; it stays null until the first successful load.
     */
    private var itemList: List<HomeDictationSecondBean.ItemList>? = null

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onDictationWordCollectStatusChanged(event: TimeNotify) {
        stepItems.forEach {
            val iterator = it.list.iterator()
            // Any step holding a word ends in a NullPointerException.
            if (iterator.hasNext()) {
                iterator.next().qid
                event.qid
                throw NullPointerException()
            }
        }
    }

    /**
     * Index of the last row whose stars rose from an event; -1 means resume has nothing to
     * refresh.
     */
    private var changedIndex = -1
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onSectionLogsNotify(sectionLogNotify: SectionQuestionLogNotify) {
        // Only the first row whose subType matches is updated, because of the break below.
        for ((index, item) in stepItems.withIndex()) {
            if(item.subType == sectionLogNotify.subType) {
                // Stars only rise: a lower grade from a retry leaves the earlier star count in
                // place.
                if(item.star < ScoreCalculator.getGradeLevel(sectionLogNotify.score)) {
                    item.star = ScoreCalculator.getGradeLevel(sectionLogNotify.score)
                    changedIndex = index
                }
                sectionLogNotify.logs.forEach { log ->
                    item.list.forEach { word ->
                        if(word.qid.toLong() == log.id) {
                            // A word takes the logged score if it has none yet (-1) or if the log
                            // is a perfect 100. For example, a stored 70 stays 70 for a log of 80
                            // but becomes 100 for a log of 100.
                            if(word.score == -1 || log.score == 100) word.score = log.score
                        }
                    }
                }
                break
            }
        }
        // The same rule is applied to the raw items, matched by id, so that openStepFrom passes
        // the updated scores on.
        itemList?.forEach { itemList ->
            sectionLogNotify.logs.forEach { log ->
                itemList.list.forEach { word ->
                    if(word.id == log.id) {
                        if(word.score == -1 || log.score == 100) word.score = log.score
                    }
                }
            }
        }
    }

    override fun resume() {
        if (changedIndex != -1) {
            // Availability is recomputed from stars rather than raw scores. The first row with no
            // stars stays available and starts learnHere, and every later row is locked. Example:
            // stars 2, 0, 1 give available true, true, false and learnHere false, true, true.
            Observable.create<Int> {
                var learnHere = false
                stepItems.forEach { item ->
                    val available = !learnHere
                    (if(!learnHere && item.star <= 0){
                        true
                    } else {
                        learnHere
                    }).let {
                        learnHere = it
                    }
                    item.available = available
                    item.learnHere = learnHere
                }
                it.onNext(changedIndex)
            }.applyUISchedulers().subscribe({
                // changedIndex is reset on both success and error, so the refresh runs once per
                // change.
                view.showPosition(changedIndex)
                changedIndex = -1
            }, { t ->
                t.printStackTrace()
                changedIndex = -1
            }).apply {
                view.addDisposable(this)
            }
        }
    }

    override fun start() {
        (view as DictationSecondActivity).apply {
            sectionId = intent.getIntExtra("sectionId", -1)
            sectionTitle = intent.getStringExtra("sectionTitle")
        }

        view.showMessage(sectionTitle)
        loadQuestions()

        // Registration comes after loading has started, so events posted before this point are not
        // received.
        EventBus.getDefault().register(this)
    }

    override fun stop() {

        EventBus.getDefault().unregister(this)
    }

    override fun loadQuestions() {
        context?.let {
            // Without a network, no loading state is shown and no request is made. A null context
            // skips loading entirely.
            if (!NetworkUtils.isNetworkAvailable(it)) {
                view.showNetworkUnavailable()
                return
            }
            view.showContentLoading()
            DictationRepository.getInstance().loadHomeDictation((view as DictationSecondActivity), sectionId, {
                itemList = it.data
                stepItems.clear()
                var lastUnlocked = false
                it.data.forEachIndexed { index, itemList ->
                    val side = if (index % 2 == 0) {
                        RIGHT
                    } else {
                        LEFT
                    }
                    // lastUnlocked turns true at the first item scoring below 60 and stays true,
                    // so that item is the last available one. Example: scores 80, 50, 90 give
                    // available true, true, false and learnHere false, true, true.
                    val available = !lastUnlocked
                    (if (!lastUnlocked && itemList.score < 60) {
                        true
                    } else {
                        lastUnlocked
                    }).let {
                        lastUnlocked = it
                    }
                    stepItems.add(
                        DictationStepWrapper(
                            itemList.subType,
                            itemList.transformedWords ?: emptyList(),
                            ScoreCalculator.getGradeLevel(itemList.score),
                            available,
                            side,
                            index,
                            lastUnlocked
                        )
                    )
                }
                // The success callback passes the rows returned here to showWords.
                stepItems
            }, {
                view.showWords(it)
                view.showContent()
            }, {
                view.showError()
            })
        }
    }

    override fun openStepFrom(position: Int) {
        itemList?.also { itemList ->
            val localList = ArrayList<HomeDictationSecondBean.ItemList>()
            // Copies the items from the tapped position to the end. With 3 items and position 1 it
            // passes items 1 and 2. A position past the end passes an empty list, and a null
            // itemList launches nothing.
            for (index in position until itemList.size) {
                localList.add(itemList[index])
            }
            DictationThirdActivity.launch(context, localList, sectionId.toLong(), sectionTitle)
        }
    }
}
