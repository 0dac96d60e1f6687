/*
 * Loads the words for a learn session, picks the page to open on, and keeps the exercise button
 * text in step with the selected word's star level. start reads ids from the activity intent.
 * loadWords then fetches by content id or by unit id and registers on the default EventBus, and
 * stop undoes that registration. In each fetch, the first callback rates the words and sets
 * startIndex, and the second uses that index to show the list or the empty state. EventBus events
 * update the collected flags and raise star levels on the held words.
 */
package com.belvatia.activity.ui.word.learn

import android.content.Context
import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.data.source.ScoreCalculator
import com.belvatia.activity.notify.WordCollectStatusNotify
import com.belvatia.activity.notify.WordStarNotifyBean
import com.belvatia.activity.http.repository.WordRepository
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.ui.word.exercise.WordExerciseActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LearnWordPresenter(private val context: Context?, private val view: LearnView) : LearnPresenter {

    private var words: MutableList<CourseWordBean.Word>? = null
    private var currentWord: CourseWordBean.Word? = null
    //-1 表示尚未确定起始单词
    private var startIndex = -1
    private var unitId = -1
    private var unitName = ""
    private var contentId = -1
    private var className = ""

    override fun start() {
        (view as? LearnWordActivity)?.apply {
            unitId = intent?.getIntExtra("unitId", -1) ?: -1
            unitName = intent?.getStringExtra("unitName") ?: ""
            contentId = intent?.getIntExtra("contentId", -1) ?: -1
            className = intent?.getStringExtra("className") ?: ""
        }
        if (unitId != -1) {
            view.setToolbarTitle(unitName)
        }else {
            view.setToolbarTitle(className)
        }
    }

    override fun stop() {
        EventBus.getDefault().unregister(this)
    }

    override fun loadWords() {
        // contentId takes priority: any value other than -1 loads by content, even when unitId is
        // also set.
        if (contentId != -1) {
            loadWordsByContent()
        }else {
            loadWordsByUnit()
        }
        // The check matters because retry calls loadWords again, and EventBus rejects a second
        // registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private fun loadWordsByUnit() {
        view.showContentLoading()
        // Casts the view to LearnWordActivity, so this path needs that concrete view.
        WordRepository.instance.loadWordList((view as LearnWordActivity), unitId, {
            it?.let {
                for (i in 0 until it.size) {
                    val word = it[i]
                    word.star = ScoreCalculator.getGradeLevel(word.score)
                    // The start page is the first word scoring below 100. For example, scores 100,
                    // 100, 85 give index 2, and if every score is 100 the index falls back to 0.
                    if (startIndex == -1 && word.score < 100) {
                        startIndex = i
                    }
                }
                if (startIndex == -1) {
                    startIndex = 0
                }
            }
        }, {
            if (it.isNullOrEmpty()) {
                view.showEmpty()
            } else {
                words = it.toMutableList()
                view.showWords(-1, words!!, startIndex)
                // Called directly so currentWord and the button text are set even if the pager
                // fires no page-change callback for the initial index.
                onPageSelected(startIndex)
            }
        }, {
            view.showEmpty()
        })
    }

    private fun loadWordsByContent() {
        view.showContentLoading()
        WordRepository.instance.loadReciteWords((view as LearnWordActivity), contentId, {
            it?.let { list ->
                for (word in list) {
                    word.star = ScoreCalculator.getGradeLevel(word.score)
                    // Here the start is chosen by star level below 2 rather than by raw score.
                    // indexOf returns the first element equal to the word.
                    if (startIndex == -1 && word.star < 2) {
                        startIndex = list.indexOf(word)
                    }
                }
                if (startIndex == -1) {
                    startIndex = 0
                }
            }
        }, {
            if (it.isNullOrEmpty()) {
                view.showEmpty()
            } else {
                words = it.toMutableList()
                view.showWords(-1, words!!, startIndex)
                onPageSelected(startIndex)
            }
        }, {
            view.showEmpty()
        })
    }

    override fun startExercise() {
        // Sends only the current word, as a one-item list, with unitId, contentId and the total
        // word count. Nothing happens before a page has been selected.
        currentWord?.let {
            val list = arrayListOf(it)
            WordExerciseActivity.start(context, list, unitId.toLong(), contentId, words?.size)
        }
    }

    override fun onPageSelected(position: Int) {
        words?.run {
            // An out-of-range position leaves the previous currentWord in place.
            if (isNotEmpty() && position < size) {
                currentWord = get(position)
            }
        }
        // A star of -1 or 3 shows "word practice". Any other value, including null, shows
        // "practice once more for three stars".
        when(currentWord?.star) {
            -1, 3 -> view.setExerciseButtonText("单词练习")
            else -> view.setExerciseButtonText("再练一次得三星")
        }
    }

    /**
     * Delivered on a background thread. It sets collected on the shared word objects, matching qid
     * converted to Long against the event id.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onWordCollectStatusChanged(event: WordCollectStatusNotify) {
        words?.forEach {
            if (it.qid.toLong() == event.wordId) {
                it.collected = event.collected
            }
        }
    }

    /**
     * Delivered on the main thread, ahead of lower-priority subscribers, because it changes the
     * button text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 100)
    fun onWordStarNotify(notify: WordStarNotifyBean) {
        words?.run {
            for (word in this) {
                if (word.qid.toLong() == notify.wordId) {
                    // Stars only rise: a held 2 with an event of 1 stays 2. The button follows the
                    // matched word's resulting star, whichever page is on screen.
                    if (word.star < notify.star) {
                        word.star = notify.star
                    }
                    if (word.star >= 3) {
                        view.setExerciseButtonText("单词练习")
                    }else {
                        view.setExerciseButtonText("再练一次得三星")
                    }
                    break
                }
            }
        }
    }
}
