/*
 * Runs one dictation stage screen. start() reads section or content data from the hosting
 * activity's intent, and setResultVisible() builds a word list with duplicate qids removed, shows
 * it and starts a countdown whose length scales with the total letter count. submitResults() stops
 * the timer and uploads question logs: per-content subject logs when a contentId was passed,
 * section logs otherwise, and then opens a result view. The fields words, uniqueWords, mode and
 * totalWords carry state from loading to submission, so start() must run before
 * setResultVisible(). onActivityResult for request 111 either reloads the list or forwards the
 * remaining items to DictationThirdActivity.
 */
package com.belvatia.activity.ui.dictation.stage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import com.google.gson.Gson
import com.belvatia.activity.applyUISchedulers
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.data.model.tools.HomeDictationSecondBean
import com.belvatia.activity.data.model.tools.SectionQuestionLog
import com.belvatia.activity.data.model.tools.SubjectQuestionLog
import com.belvatia.activity.notify.SectionQuestionLogNotify
import com.belvatia.activity.notify.SectionScoreUpdateNotify
import com.belvatia.activity.notify.SubjectContentScoreUpdateNotify
import com.belvatia.activity.notify.SubjectDictationWordStatusNotify
import com.belvatia.activity.notify.VoidNotify
import com.belvatia.activity.http.repository.ResultRepository
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.ui.dictation.third.DictationThirdActivity
import com.belvatia.activity.utils.IntervalTimer
import com.belvatia.xxb.composition.R
import io.reactivex.Observable
import org.greenrobot.eventbus.EventBus

class DictationStagePresenter(private val context: Context, private val view: StageView) :
    StagePresenter {

    /**
     * -1 means no section was passed, so setResultVisible takes the plain collectWords path
     * instead of loadItemWords.
     */
    private var sectionId = -1
    private var items: List<HomeDictationSecondBean.ItemList>? = null
    private var words: List<DictationListBean.Word>? = null
    /**
     * -1 selects section mode. Any other value routes submitResults to postLogAsArgs, enables
     * onSingleComplete and makes onActivityResult always reload the list.
     */
    private var contentId = -1
    private var subType = 1
    private var sectionTitle: String = ""
    /**
     * Seconds allowed per letter, read from the first item. -1 disables the countdown and hides
     * the timer.
     */
    private var timeLength: Int = -1
    private var duration = -1
    private var timer: IntervalTimer? = null
    /**
     * Seconds used so far. It stays -1 when no timer runs, and showSectionResult overwrites it
     * with wall-clock time.
     */
    private var elapsedSeconds = -1
    private var startTime: Long = 0
    /**
     * Set by loadItemWords, adjusted in postSectionLogs, and used there as the numerator of the
     * MODE_WRONG score.
     */
    private var totalWords: Int = 0
    /**
     * Makes VoidNotify go out only after the first successful single-question upload of this
     * presenter.
     */
    private var logged = false
    private var mode = MODE_ALL
    /**
     * Words with unique qids, shown to the view. setResultVisible clears it before each rebuild
     * because collectWords only appends.
     */
    private val uniqueWords = arrayListOf<DictationListBean.Word>()

    /**
     * Total time is timeLength times the summed letters of uniqueWords. For example, timeLength 2
     * with "cat" and "dog" gives 6 letters, so 12 seconds.
     */
    private fun startCountDown() {
        if (timeLength == -1) {
            elapsedSeconds = -1
            view.hideTimer()
            return
        }
        var length = 0
        uniqueWords.forEach { length += it.word.length }
        duration = timeLength * length
        // Cancels any earlier timer so a reload does not leave two countdowns calling the view.
        timer?.cancel()
        timer = object : IntervalTimer(duration * 1000L, 1000L) {
            override fun onFinish() {
                // Reports the full duration as used before moving the view on to the next word.
                elapsedSeconds = duration
                view.onNextWord()
            }

            override fun onTick(millisUntilFinished: Long) {
                val remains = millisUntilFinished / 1000
                // remains is whole seconds, truncated, so with 12 s total and 11.4 s left
                // elapsedSeconds is 1.
                elapsedSeconds = duration - remains.toInt()

                val minutes = remains / 60

                // Pads seconds to two digits: 75 s left shows "1:15", 65 shows "1:05" and 60 shows
                // "1:00".
                var seconds = (remains % 60).toString()
                if (remains % 60 <= 0) {
                    seconds = "00"
                } else if (remains % 60 < 10) {
                    seconds = "0$seconds"
                }
                val timeStr = "${if (minutes <= 0) 0 else minutes}:$seconds"
                view.showTime(timeStr)
                // The warning sound is loaded and played only on a tick whose truncated remainder
                // is exactly 10 seconds in the last minute.
                if (minutes == 0L && remains % 60 == 10L) {
                    loadCountDownSound()
                }
            }
        }
        timer?.start()
    }

    private var soundPool: SoundPool? = null
    /**
     * Lazily builds a single-stream pool on the music stream. Newer APIs set it through
     * AudioAttributes, older ones use the legacy constructor.
     */
    private fun getSoundPool(): SoundPool {
        if (soundPool == null) {
            soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val builder = SoundPool.Builder()
                builder.setMaxStreams(1)
                val attrBuilder = AudioAttributes.Builder()
                attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC)
                builder.setAudioAttributes(attrBuilder.build())
                builder.build()
            } else {
                SoundPool(1, AudioManager.STREAM_MUSIC, 5)
            }
        }
        return soundPool!!
    }

    private var soundId = -1
    private fun loadCountDownSound() {
        // The raw resource is loaded again on every call, and soundId tracks the newest sample.
        soundId = getSoundPool().load(context, R.raw.dictation_count_down, 1)
        getSoundPool()
            .setOnLoadCompleteListener { _, sampleId, status ->
                if (sampleId == soundId && status == 0) {
                    getSoundPool().play(soundId, 1f, 1f, 0, 0, 1f)
                }
            }
    }

    /**
     * Keeps the first word for each qid, checking each word against the whole list. A null words
     * list adds nothing.
     */
    private fun collectWords() {
        val wordList = words ?: return
        wordList.forEach { word ->
            if (uniqueWords.find { it.qid == word.qid } == null) {
                uniqueWords.add(word)
            }
        }
    }

    /**
     * Only the first item's transformedWords are used. A score of -1 means unanswered, 100 means
     * correct, and anything else counts as wrong.
     */
    private fun loadItemWords() {
        val itemList = items ?: return
        // An empty items list makes index 0 throw. Inside setResultVisible's Observable this
        // reaches the error handler, which shows the error view.
        val itemWords = itemList[0]?.transformedWords ?: return

        val emptyList = itemWords.filter { it.score == -1 }.count()
        val wrongList = itemWords.filter { it.score != -1 && it.score != 100 }.count()
        // With no wrong answers all words are kept. Any unanswered word gives MODE_ALL, and 5
        // words all scored 100 give MODE_EMPTY with totalWords 5.
        if (wrongList == 0) {
            words = itemWords
            mode = if (emptyList > 0) MODE_ALL else MODE_EMPTY
            totalWords = itemWords.size
        } else {
            val wrongWords = arrayListOf<DictationListBean.Word>()
            // The list is assigned before it is filled, so words ends up holding every word not
            // scored 100, both wrong and unanswered.
            words = wrongWords
            itemWords.forEach {
                if (it.score != 100) {
                    wrongWords.add(it)
                }
            }
            mode = MODE_WRONG
            // Counts words already correct. With 10 words, 3 wrong and 1 unanswered, totalWords is 6.
            totalWords = itemWords.size - wrongList - emptyList
        }
        // Removes duplicate qids from the chosen list into uniqueWords.
        collectWords()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request 111 is handled here. A cancelled result closes the screen, and other result
        // codes are ignored.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    return
                }
                val wordList = data.getParcelableArrayListExtra<DictationListBean.Word>("words")
                // The returned list replaces words, so it becomes the source for the next
                // collectWords or upload.
                this.words = wordList
                val isNext = data.getBooleanExtra("nextStep", false)
                if (contentId != -1) {
                    setResultVisible(true)
                    return
                }
                if (isNext) {
                    val nextSteps = arrayListOf<HomeDictationSecondBean.ItemList>()
                    val items = items
                    if (items == null || items.size <= 1) {
                        view.finish()
                        return
                    }

                    // Forwards every item after the first. With 3 items, items 1 and 2 go to
                    // DictationThirdActivity.
                    for (index in 1..items.lastIndex) {
                        nextSteps.add(items[index])
                    }
                    DictationThirdActivity.launch(context, nextSteps, sectionId.toLong(), "")
                    view.finish()
                } else {
                    setResultVisible(true)
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                view.finish()
            }
        }
    }

    override fun onPause() {
        // Pausing the timer and all pool streams together keeps the countdown and its warning
        // sound in step.
        timer?.pause()
        getSoundPool().autoPause()
    }

    override fun onResume() {
        timer?.resume()
        getSoundPool().autoResume()
    }

    override fun start() {
        // Extras are read only when the view is a DictationStageActivity. Otherwise the fields
        // keep their -1 or null defaults.
        val stageActivity = view as? DictationStageActivity
        stageActivity?.run {
            sectionId = intent?.getIntExtra("sectionId", -1) ?: -1
            sectionTitle = stageActivity.intent.getStringExtra("sectionTitle")
            items =
                intent?.getParcelableArrayListExtra("items")
            contentId =
                intent?.getIntExtra("contentId", -1) ?: -1
            words =
                intent?.getParcelableArrayListExtra("words")
            intent?.getIntExtra("totalWords", 0)
        }
        // subType and timeLength come from the first item, with -1 when items is missing.
        subType = items?.get(0)?.subType ?: -1
        timeLength = items?.get(0)?.timeLength ?: -1
        // Start time for the wall-clock elapsed time in showSectionResult.
        startTime = System.currentTimeMillis()
    }

    override fun stop() {
        timer?.cancel()
        // The listener is cleared first so a pending load cannot play into a pool that is being
        // released.
        getSoundPool().setOnLoadCompleteListener(null)
        getSoundPool().stop(soundId)
        getSoundPool().release()
    }

    private fun showResult(
        score: Int,
        answerWords: ArrayList<DictationListBean.Word>,
        takeTime: Int
    ) {
        view.hideLoading()
        // Without items the loading view is hidden but no result opens. The boolean tells the view
        // whether more items follow.
        val itemList = items ?: return
        view.openResultLast(
            score,
            answerWords,
            itemList.size > 1,
            takeTime,
            elapsedSeconds,
            sectionTitle
        )
    }

    private fun showSectionResult(
        score: Int,
        answerWords: ArrayList<DictationListBean.Word>,
        takeTime: Int
    ) {
        view.hideLoading()
        // Wall-clock seconds since start(), replacing the timer value. For example, 95 400 ms
        // gives 95.
        elapsedSeconds = ((System.currentTimeMillis() - startTime) / 1000).toInt()
        view.openResult(score, answerWords, takeTime, elapsedSeconds, sectionTitle)
    }

    override fun setResultVisible(success: Boolean) {
        // The list is rebuilt inside the Observable, so an exception from loadItemWords reaches
        // the error handler instead of crashing.
        val source = Observable.create<List<DictationListBean.Word>> {
            uniqueWords.clear()
            if (sectionId != -1) {
                loadItemWords()
            } else {
                collectWords()
            }
            it.onNext(uniqueWords)
            it.onComplete()
        }
        val disposable =
            source.applyUISchedulers()
                .subscribe({ _ ->
                    if (uniqueWords.isNotEmpty()) {
                        // A true success marks every shown word correct. false leaves each
                        // isCorrect flag as loaded.
                        if (success && uniqueWords.isNotEmpty()) {
                            uniqueWords.forEach {
                                it.isCorrect = success
                            }
                        }
                        view.showWords(uniqueWords)
                        view.showContent()
                        // The countdown starts only once words are visible, because its length
                        // depends on uniqueWords.
                        startCountDown()
                    } else {
                        view.showEmpty()
                    }
                }, {
                    view.showError()
                })
        // Called after subscribe; the disposable is handed to the view, which ends the work
        // together with the screen.
        view.showContentLoading()
        view.addDisposable(disposable)
    }

    override fun onSingleComplete(qid: Long, correct: Boolean) {
        // Only content mode logs single answers.
        if (contentId == -1) {
            return
        }
        val list = arrayListOf<SubjectQuestionLog>()
        val question = SubjectQuestionLog()
        // The last word whose qid matches wins. If none matches, uniqueId and qid keep the
        // SubjectQuestionLog defaults.
        words?.forEach { word ->
            if (qid == word.qid.toLong()) {
                question.uniqueId = word.id.toLong()
                question.qid = word.qid
            }
        }
        question.contentId = contentId
        // The score is binary: 100 for correct and 0 otherwise. Upload failures are ignored.
        question.score = if (correct) 100 else 0
        question.log = ""
        question.type = 1
        list.add(question)
        ResultRepository.instance
            .postSubjectQuestionLogs(
                view as DictationStageActivity,
                contentId,
                1,
                Gson().toJson(list),
                {
                    if (!logged) {
                        EventBus.getDefault().post(VoidNotify())
                    }
                    logged = true
                },
                {}
            )
    }

    /**
     * Builds one log for each pair of source and answer words with the same qid, so a duplicated
     * qid produces several logs. Each log carries the stored source score, not the new answer.
     */
    private fun postSectionLogs(
        answerWords: ArrayList<DictationListBean.Word>,
        score: Int,
        takeTime: Int
    ) {
        val observable = Observable.create<List<SectionQuestionLog>> {
            val logs = arrayListOf<SectionQuestionLog>()
            val sourceWords = words
            if (sourceWords != null && sourceWords.isNotEmpty()) {
                sourceWords.forEach { source ->
                    answerWords.forEach { target ->
                        if (source.qid == target.qid) {
                            logs.add(
                                SectionQuestionLog(
                                    source.id.toLong(),
                                    source.qid.toLong(),
                                    source.score,
                                    ""
                                )
                            )
                        }
                    }
                }
            }
            // In MODE_ALL and MODE_EMPTY, takeTime replaces totalWords. In MODE_WRONG it is added
            // to the count of words that were already correct.
            if (mode == MODE_ALL) {
                totalWords = takeTime
            } else if (mode == MODE_EMPTY) {
                totalWords = takeTime
            } else {
                totalWords += takeTime
            }
            it.onNext(logs)
            it.onComplete()
        }
        val disposable =
            observable.applyUISchedulers().subscribe({ logs ->
                ResultRepository.instance.postSectionQuestionLogs(
                    view as DictationStageActivity,
                    sectionId,
                    1,
                    subType,
                    Gson().toJson(logs),
                    { body ->
                        EventBus.getDefault()
                            .post(SectionQuestionLogNotify(logs, subType, body.score))
                        EventBus.getDefault()
                            .post(SectionScoreUpdateNotify(sectionId, subType, body.sectionScore))
                        // MODE_ALL uses the server score and MODE_EMPTY the caller's score. In
                        // MODE_WRONG, 6 already correct plus takeTime 3 over a first-item list of
                        // 10 gives 9*100/10 = 90, using integer division.
                        val realScore = when {
                            mode == MODE_ALL -> body.score
                            mode == MODE_EMPTY -> score
                            items?.get(0)?.list.isNullOrEmpty() -> score
                            else -> totalWords * 100 / items!![0].list.size
                        }
                        showResult(realScore, answerWords, takeTime)
                    },
                    {
                        // On failure the result still opens, using the caller's score.
                        view.toast("学习记录上传失败")
                        showResult(score, answerWords, takeTime)
                    }
                )
            }, {
                it.printStackTrace()
                view.toast("学习记录生成失败")
                showResult(score, answerWords, takeTime)
            })

        view.showLoading(false)
        view.addDisposable(disposable)
    }

    /**
     * Builds subject logs with one QLogBean JSON for each matching qid pair. status and score
     * follow whether the answer scored exactly 100.
     */
    private fun postLogAsArgs(
        score: Int,
        answerWords: ArrayList<DictationListBean.Word>,
        takeTime: Int
    ) {
        val observable = Observable.create<List<SubjectQuestionLog>> {
            val logs = arrayListOf<SubjectQuestionLog>()
            val sourceWords = words
            if (sourceWords != null && sourceWords.isNotEmpty()) {
                sourceWords.forEach { source ->
                    val gson = Gson()
                    answerWords.forEach { target ->
                        if (source.qid == target.qid) {
                            val log = QLogBean()
                            log.qid = target.qid
                            log.id = target.id
                            log.status =
                                if (target.score == 100) 1 else 0
                            log.score = target.score
                            log.userAnswer = target.answer ?: ""
                            val question = SubjectQuestionLog()
                            question.qid = log.qid
                            question.uniqueId = source.id.toLong()
                            question.contentId = contentId
                            question.score = if (log.status == 1) 100 else 0
                            question.log = gson.toJson(log)
                            question.type = 1
                            logs.add(question)
                        }
                    }
                }
            }
            // The status notification is posted while the logs are built, before the upload, so
            // listeners see it even if the upload fails.
            EventBus.getDefault().post(SubjectDictationWordStatusNotify(logs))
            it.onNext(logs)
            it.onComplete()
        }
        val disposable =
            observable.applyUISchedulers().subscribe({ logs ->
                ResultRepository.instance
                    .postSubjectQuestionLogs(
                        view as DictationStageActivity,
                        contentId,
                        1,
                        Gson().toJson(logs),
                        { body ->
                            val realScore = if (body.score != 100) -1 else body.score
                            EventBus.getDefault().post(
                                SubjectContentScoreUpdateNotify(
                                    contentId,
                                    realScore,
                                    body.subTitle
                                )
                            )
                            // Every path, whether success, upload failure or build failure, ends
                            // in showSectionResult, so the loading view is always hidden.
                            showSectionResult(score, answerWords, takeTime)
                        },
                        {
                            view.toast("成绩保存失败")
                            showSectionResult(score, answerWords, takeTime)
                        }
                    )
            }, {
                showSectionResult(score, answerWords, takeTime)
            })

        view.showLoading(false)
        view.addDisposable(disposable)
    }

    override fun submitResults(
        score: Int,
        answerWords: ArrayList<DictationListBean.Word>,
        takeTime: Int,
        handwritings: List<List<Bitmap>>
    ) {
        // Stopping the timer and warning sound first keeps onFinish from moving to the next word
        // while the upload runs.
        timer?.cancel()
        getSoundPool().stop(soundId)

        // contentId chooses the upload path.
        if (contentId != -1) {
            postLogAsArgs(score, answerWords, takeTime)
        } else {
            postSectionLogs(answerWords, score, takeTime)
        }
    }

    /**
     * MODE_ALL means some words were unanswered and none wrong, MODE_WRONG means at least one
     * wrong, and MODE_EMPTY means every word scored 100.
     */
    companion object {
        private const val MODE_ALL = 1
        private const val MODE_WRONG = 2
        private const val MODE_EMPTY = 3
    }
}
