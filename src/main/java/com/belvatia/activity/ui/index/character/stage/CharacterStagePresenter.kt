/*
 * Drives a character-study screen that steps through a list of words passed in the launching
 * intent, loading each word's detail, playing its audio and updating the view. start reads the
 * intent and calls onRetry, which fetches the detail for the word at index; parseDetail turns the
 * raw JSON strings into stroke, median, audio and meaning lists before the view shows them. The
 * previous, next and back actions all pass through dispatchStep, which may mark the word mastered.
 * When a contentId is present it uploads a full-score log before applyStepResult moves index or
 * finishes. The state shared across these calls is index, currentWord, words and detail.
 */
package com.belvatia.activity.ui.index.character.stage

import android.content.Context
import android.graphics.PointF
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belvatia.activity.applyUISchedulers
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.data.model.tools.CharacterWordDetail
import com.belvatia.activity.data.model.tools.SubjectQuestionLog
import com.belvatia.activity.http.repository.CharacterRepository
import com.belvatia.activity.http.repository.ResultRepository
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.notify.SubjectCharacterWordStatusNotify
import com.belvatia.activity.notify.SubjectContentScoreUpdateNotify
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.showToast
import com.belvatia.activity.ui.subject.video.SubjectVideoActivity
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus

class CharacterStagePresenter(
    private val context: Context?,
    private val view: CharacterStageView
) : CharacterStageContract {

    // 当前index
    private var index = 0

    // 当前单词
    private var currentWord: CharacterWord? = null

    // 上下页的字
    private var words: List<CharacterWord>? = null

    // 当前service返回的数据，笔画数据需转化
    private var detail: CharacterWordDetail.Data? = null

    /**
     * Kept so onRetry can dispose an older detail request, so that a slow earlier response cannot
     * overwrite the detail of the word now shown.
     */
    private var detailDisposable: Disposable? = null
    private var audioDisposable: Disposable? = null
    /**
     * True from a successful play until its error or completion callback; onTrumpetClick ignores
     * taps while it is set.
     */
    private var audioPlaying = false
    /**
     * -1 means no content is attached: dispatchStep then moves between words without uploading any
     * log.
     */
    private var contentId = -1

    override fun start() {
        val activity = view as? CharacterStageActivity
        if (activity != null) {
            index = activity.intent?.getIntExtra("index", 0) ?: 0
            words = activity.intent?.getParcelableArrayListExtra("words")
            contentId = activity.intent?.getIntExtra("contentId", -1) ?: -1
        }

        // The summary is shown only for multi-word sessions; with zero or one word the secondary
        // loading view is hidden instead.
        if ((words?.size ?: 0) > 1) {
            view.showStageSummary()

        } else {
            view.hideLoading2()

        }
        currentWord = words?.getOrNull(index)
        onRetry()
    }

    override fun stop() {
        RxExoAudio.singleton.reset()
    }

    override fun onTrumpetClick() {
        // Ignores repeat taps while audio plays, so the same clip is not restarted.
        if (audioPlaying) {
            return
        }
        playWordAudio()

        // The word-audio area is shown only for characters that have both stroke and median data
        // to trace.
        detail?.let {
            if (!it.strokes.isNullOrEmpty() && !it.medians.isNullOrEmpty()) {
                view.showWordAudio()
            }
        }
    }

    // 开始写
    override fun onWriteClick() {
        detail?.also {
            view.showCharacterPracticeDialog(it)
        }
    }

    // 看老师写
    override fun onWordVideoClick() {
        detail?.also {
            context?.startActivity(
                SubjectVideoActivity.startWithUrl(
                    context,
                    it.video,
                    it.word,
                    true
                )
            )
        }
    }

    // 上一个字
    override fun onLastWordClick() {
        RxExoAudio.singleton.reset()
        dispatchStep(false, true, false)
    }

    // 下一个字
    override fun onNextWordClick() {
        RxExoAudio.singleton.reset()
        // On the last word, next acts like back: with 3 words and index 2, 2 >= 2 is true, so the
        // screen finishes instead of stepping.
        if (index >= (words?.size ?: 0) - 1) {
            dispatchStep(true, false, false)
        } else {
            dispatchStep(false, false, true)
        }
    }

    override fun onFirstStroke() {

    }

    override fun onLastStroke() {

    }

    override fun onWriteComplete() {
        markCurrentWordMasteredLocal()
        view.showRetryPrompt()
    }

    override fun onBack() {
        dispatchStep(true, false, false)
    }

    override fun onRetry() {
        // Precondition: index must lie within words, since words[index] is read directly below.
        val words = words ?: return
        if (words.isEmpty()) {
            view.showEmpty()
            return
        }
        currentWord = words[index]
        view.setToolbarTitle("识字：${currentWord?.word}")
        // The first word gets the correct-feedback state and the others the wrong-feedback state;
        // showNextWordBtn is passed true only for the last word, e.g. index 2 of 3.
        if (index == 0) {
            view.showCorrectFeedback()
            if (words.size <= 1) {
                view.hideNextWordBtn()
            } else {
                view.showNextWordBtn()
            }
        } else {
            view.showWrongFeedback()
            if (index > words.size - 1) {
                view.hideNextWordBtn()
            } else {
                view.showNextWordBtn(index == words.size - 1)
            }
        }
        detailDisposable?.dispose()
        currentWord = words[index]
        val disposable =
            CharacterRepository.instance.loadCharacterWordDetail(currentWord?.wordId ?: 0L, Consumer {
                parseDetail(it.data)
                detail = it.data
            }, {
                view.showCharacterDetail(it)
                playWordAudio()
                //是否是已掌握的字
                if (currentWord?.isMastered == true) {
                    //已掌握
                    view.showRetryPrompt()
                } else {
                    //未掌握
                    view.hideWordAudio()
                }
            }, {
                view.showError()
                detail = null
            })
        view.showContentLoading()
        view.addDisposable(disposable)
        detailDisposable = disposable
    }

    override fun onActivityPaused() {
        // Resets the flag directly, so the trumpet works again after resume even if the player is
        // reset mid-clip.
        audioPlaying = false
        RxExoAudio.singleton.reset()
        view.showPracticeStart()
    }

    /**
     * contentId 为 -1 时直接翻页，否则先上报答题记录再翻页
     */
    private fun dispatchStep(backStep: Boolean, prevStep: Boolean, nextStep: Boolean) {
        detail?.let {
            // && binds tighter than ||, so the word is marked when it has no strokes, or when both
            // median lists are empty; strokes present, medians empty and oriMedians present leaves
            // it unmarked.
            if (it.strokes.isNullOrEmpty() || it.medians.isNullOrEmpty() && it.oriMedians.isNullOrEmpty()) {
                markCurrentWordMastered()
            }
        }
        if (contentId == -1) {
            applyStepResult(backStep, prevStep, nextStep)
        } else {
            postLogAndStep(backStep, prevStep, nextStep)
        }
    }

    /**
     * Sets the flag on currentWord and on every entry in words with the same wordId, so duplicates
     * of a character stay in step.
     */
    private fun markCurrentWordMastered() {
        currentWord?.let {
            it.isMastered = true

            words?.let {
                it.forEach {
                    if (it.wordId == currentWord?.wordId) {
                        it.isMastered = true
                    }
                }
            }
        }
    }

    private fun markCurrentWordMasteredLocal() {
        currentWord?.let {
            it.isMastered = true

            words?.let {
                it.forEach {
                    if (it.wordId == currentWord?.wordId) {
                        it.isMastered = true
                    }
                }
            }
        }
    }

    /**
     * backStep finishes the screen; prevStep and nextStep are clamped to the list, and onRetry
     * reloads only when index really changed.
     */
    private fun applyStepResult(backStep: Boolean, prevStep: Boolean, nextStep: Boolean) {
        view.hideLoading()
        if (backStep) {
            view.finish()
        }

        if (prevStep) {
            index--
            if (index < 0) {
                index = 0
            } else {
                onRetry()
            }
            return
        }

        if (nextStep) {
            index++
            if (index >= (words?.size ?: 0)) {
                // Undoes the overrun without reloading: with 3 words, index 3 becomes 2 again.
                index = (words?.size ?: 1) - 1
            } else {
                onRetry()
            }
        }
    }

    private fun postLogAndStep(backStep: Boolean, prevStep: Boolean, nextStep: Boolean) {
        // Unmastered words are never uploaded. A null currentWord does not match false, so it
        // continues and builds an empty log list.
        if (currentWord?.isMastered == false) {
            applyStepResult(backStep, prevStep, nextStep)
            return
        }
        // Builds one full-score log of type 10 for each entry sharing the current wordId, and
        // broadcasts the status notice before uploading.
        val disposable = Observable.create<List<SubjectQuestionLog>> {
            val logs = mutableListOf<SubjectQuestionLog>()
            currentWord?.let {
                if (it.isMastered) {
                    words?.forEach {
                        if (it.wordId == currentWord?.wordId) {
                            it.isMastered = true
                            val log = SubjectQuestionLog()
                            log.qid = it.wordId.toInt()
                            log.uniqueId = it.id
                            log.contentId = contentId
                            log.score = 100 //掌握则为全对
                            log.log = ""
                            log.type = 10

                            logs.add(log)
                        }
                    }
                }
            }
            EventBus.getDefault().post(SubjectCharacterWordStatusNotify(logs))
            it.onNext(logs)
            it.onComplete()
        }.applyUISchedulers()
            .subscribe({ logs ->
                ResultRepository.instance.postSubjectQuestionLogs((view as CharacterStageActivity), contentId, 10,
                    Gson().toJson(logs),
                    { result ->
                        // 广播成绩更新
                        EventBus.getDefault()
                            .post(
                                SubjectContentScoreUpdateNotify(
                                    contentId,
                                    if (result.score != 100) -1 else result.score,
                                    result.subTitle
                                )
                            )
                        applyStepResult(backStep, prevStep, nextStep)
                    },
                    {
                        view.toast("成绩保存失败")
                        applyStepResult(backStep, prevStep, nextStep)
                    })
            }, {
                applyStepResult(backStep, prevStep, nextStep)
            })
        // Shown as soon as the upload chain starts; applyStepResult hides it again.
        view.showLoading(false)
        view.addDisposable(disposable)
    }

    fun playWordAudio() {
        // Cancels any earlier clip; without detail nothing plays and audioPlaying stays unchanged.
        audioDisposable?.dispose()
        detail?.let {
            val audioDisposable = RxExoAudio.singleton.play(AudioConfig.fromString(it.wordAudio))
                .subscribe(
                    {
                    },
                    {
                        audioPlaying = false
                        view.showPracticeStart()
                        context?.let { showToast(it, "播放出错") }
                    },
                    {
                        audioPlaying = false
                        view.showPracticeStart()
                    }
                )
            this@CharacterStagePresenter.audioDisposable = audioDisposable
            // Only after a subscription exists does the view switch to the playing state, which
            // the error and completion callbacks undo.
            if (audioDisposable != null) {
                audioPlaying = true
                view.showPracticeEnd()
                view.addDisposable(audioDisposable)
            }
        }
    }

    /**
     * Fills the derived fields in place from their raw strings; wordMeaning keeps only meanings
     * whose pinyin equals the word's pinyin.
     */
    private fun parseDetail(d: CharacterWordDetail.Data) {
        d.audios = parseAudios(d.audiosString)
        d.medians = parseMedians(d.medianDataString)
        d.oriMedians = parseOriMedians(d.oriMedianDataString)
        d.strokes = parseStrokes(d.strokeDataString)
        d.wordMeaning = parseWordMeanings(d.wordMeaningString, d.pinyin)
        d.strokeNames = parseStrokeNames(d.stroke)
        detail = d
    }

    /**
     * Each stroke is a list of [x, y] arrays: "[[[1,2],[3,4]]]" gives one stroke with points (1,2)
     * and (3,4). Values after the second in an array are ignored.
     */
    private fun parseMedians(s: String?): List<List<PointF>>? {
        if (s.isNullOrEmpty()) {
            return null
        }
        val medians = ArrayList<List<PointF>>()
        val medianArray = Gson().fromJson<List<List<List<Float>>>>(s, PointListTypeToken().type)
        medianArray.forEach {
            val pointList = ArrayList<PointF>()
            it.forEach {
                pointList.add(PointF(it[0], it[1]))
            }
            medians.add(pointList)
        }
        return medians
    }

    /**
     * Unlike the audio, stroke and meaning parsers, the two median parsers return null rather than
     * an empty list, which the null-or-empty checks elsewhere treat the same way.
     */
    private fun parseOriMedians(s: String?): List<String>? {
        if (s.isNullOrEmpty()) {
            return null
        }
        return Gson().fromJson(s, OriMediansTypeToken().type)
    }

    private fun parseAudios(s: String?): List<CharacterWordDetail.StrokeAudio> {
        if (s.isNullOrEmpty()) {
            return emptyList()
        }
        return Gson().fromJson(s, StrokeAudioListTypeToken().type)
    }

    private fun parseStrokes(s: String?): List<String> {
        if (s.isNullOrEmpty()) {
            return emptyList()
        }
        return Gson().fromJson(s, StrokesTypeToken().type)
    }

    private fun parseStrokeNames(s: String?): List<String> {
        if (s.isNullOrEmpty()) {
            return emptyList()
        }
        // A plain split with no trimming: "a,b" gives ["a", "b"], and "a, b" keeps the leading
        // space in " b".
        return s.split(",")
    }

    private fun parseWordMeanings(s: String?, p: String?): List<CharacterWordDetail.WordMeaning> {
        if (s.isNullOrEmpty()) {
            return emptyList()
        }
        val meanings = Gson().fromJson<List<CharacterWordDetail.WordMeaning>>(s, WordMeaningListTypeToken().type)
        return meanings.filter {
            // A null pinyin matches only meanings whose own pinyin is null.
            it.pinyin == p
        }
    }

    /**
     * These TypeToken subclasses keep the full generic list types at runtime so Gson can
     * deserialize the nested element types.
     */
    private class StrokeAudioListTypeToken : TypeToken<List<CharacterWordDetail.StrokeAudio>>()

    private class WordMeaningListTypeToken : TypeToken<List<CharacterWordDetail.WordMeaning>>()

    private class StrokesTypeToken : TypeToken<List<String>>()

    private class OriMediansTypeToken : TypeToken<List<String>>()

    private class PointListTypeToken : TypeToken<List<List<List<Float>>>>()
}
