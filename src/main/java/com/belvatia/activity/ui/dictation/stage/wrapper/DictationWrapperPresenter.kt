/*
 * Runs one dictation session over a word list taken from the fragment's arguments. start() loads
 * the list and notes the start time, then each nextWord() moves the index, shows the word and
 * plays its audio through one shared player. recordResult() counts correct answers and keeps the
 * drawings; on the last word, or on finishDictation(), the elapsed seconds and results go to the
 * callback. The resumed and visible flags gate playback together. A completed clip is replayed
 * after 3 seconds through the handler, and that pending replay is cancelled wherever playback is
 * paused or stopped.
 */
package com.belvatia.activity.ui.dictation.stage.wrapper

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import com.belvatia.activity.data.model.tools.DictationListBean.Word
import com.belvatia.activity.notify.DictationNotify
import com.belvatia.activity.extensions.mainScope
import com.belvatia.activity.http.repository.DictationRepository
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.rxexoaudio.MediaSourceFactory
import com.belvatia.activity.showToast
import com.belvatia.activity.ui.base.DictationCallback
import com.belvatia.activity.utils.FileStorageHelper
import com.belvatia.activity.utils.ImageUtils
import com.belvatia.exomedia.ExoAudioPlayer
import com.belvatia.xxb.composition.R
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import java.io.File

class DictationWrapperPresenter(
    private val context: Context?,
    private val view: DictationWrapperView,
) : DictationWrapperContract {

    private var callback: DictationCallback?= null

    /**
     * 全部的听写word
     */
    private var words: MutableList<Word>? = null

    /**
     * 当前的听写word
     */
    private var currentWord: Word? = null

    /**
     * 课程正确率计算
     */
    private val progressPercent: Int
        get() = (words?.let {
            // A null list gives 0 and an empty list gives 100.
            if (it.isEmpty()) {
                return@let 100
            } else {
                // Integer division rounds down: 7 correct of 9 words gives 77.
                return@let correctCount * 100 / it.size
            }
        }) ?: 0

    /**
     * 当前听写正确数
     */
    private var correctCount: Int = 0

    /**
     * 音频播放器
     */
    private var player: ExoAudioPlayer? = null

    /**
     * 听写开始时间
     */
    private var startTime = 0L

    /**
     * 是否需要重新播放听写内容
     */
    private var needsResume = false

    /**
     * 播放延迟处理
     */
    private val handler: Handler = Handler()

    /**
     * Restarts the clip from the beginning and clears needsResume; it is only posted by the
     * completion listener.
     */
    private val playbackRunnable: Runnable by lazy { Runnable { player?.restart(); needsResume = false } }

    /**
     * 听写留图
     */
    private val feedbackBitmaps: MutableList<List<Bitmap>> = mutableListOf()

    /**
     * 记录的反馈内容的Id
     */
    private var lastPostedId: Int = -1

    /**
     * Index 0 is shown on upload success, 1 on failure, 2 when the same item was already posted.
     */
    private val hintIds = arrayOf(R.string.feedback_successfully, R.string.feedback_failed, R.string.no_need_to_feedback_again)

    override fun onPause() {
        resumed = false
        player?.pause()
        // Cancels a pending replay so audio does not restart while paused.
        handler.removeCallbacks(playbackRunnable)
    }

    override fun onHidden() {
        visible = false
        player?.pause()
        handler.removeCallbacks(playbackRunnable)
    }

    /**
     * Plays only if the screen is also visible; a clip that already completed restarts from the
     * beginning, otherwise playback continues where it paused.
     */
    override fun onResume() {
        resumed = true
        if (visible){
            if (needsResume){
                player?.restart()
                needsResume = false
            }else{
                player?.resume()
            }
        }
    }

    /**
     * Rewinds so the clip plays from the start whenever the screen becomes visible again while
     * resumed.
     */
    override fun onVisible() {
        visible = true
        if (resumed){
            player?.rewind()
            player?.resume()
        }
    }

    override fun showStroke(index: Int) {
        currentWord?.let {
            // Elvis binds tighter than the comparison, so a null list counts as size 0; an index
            // past the end shows nothing.
            if (it.dictationSvgData?.size ?: 0 > index) {
                val dictationSvgData = it.dictationSvgData!![index]

                if (dictationSvgData.stroke.isNotEmpty()) {
                    // Multi-character words carry one syllable per character separated by "|", so
                    // "ni|hao" with index 1 gives "hao".
                    val str = if (it.pinyin.contains("|")) it.pinyin.split("|")[index] else it.pinyin
                    view.showStroke(str, dictationSvgData)
                } else {
                    view.toast("暂无写法，正在持续更新中～")
                }
            }

        }
        // Only a null stroke list gets this toast; an empty list or an out-of-range index stays
        // silent.
        if (currentWord?.dictationSvgData == null) {
            view.toast("暂无写法，正在持续更新中～")
        }
    }

    override fun nextWord(){
        if (words.isNullOrEmpty()) return
        context?.let {
            // wordIndex starts at -1, so the first call shows word 0; reaching the list size ends
            // the session with elapsed seconds and results instead.
            wordIndex++
            if (wordIndex >= words?.size ?: 0) {
                // 听写完成
                player?.finish()
                // 计时
                callback?.onCountdown((System.currentTimeMillis() - startTime) / 1000)
                // 画面切换
                callback?.showDictation(progressPercent, words as ArrayList<Word>, correctCount, feedbackBitmaps)
                return
            }
            // Stored so recordResult, showStroke and clickFeedBack act on the word now on screen.
            currentWord = words?.get(wordIndex)
            currentWord?.let { curWord ->
                callback?.onItemChanged(wordIndex, words?.size ?: 0)
                // Entries longer than one character use the word layout; the flag is true on the
                // last entry, e.g. index 4 of 5.
                if (curWord.word.length > 1){
                    view.showWord(curWord, words?.size == wordIndex + 1)
                } else {
                    view.showCharacter(curWord, words?.size == wordIndex + 1)
                }

                // The player is built once and reused for every word; its completion listener
                // schedules the 3-second replay.
                if (player == null) {
                    player = ExoAudioPlayer(it)
                    player?.apply {
                        setCompletionListener { needsResume = true; handler.postDelayed(playbackRunnable, 3000) }
                        setErrorListener { _ ->
                            showToast(it, "播放音频错误"); true
                        }
                    }
                }
                // Each word replaces the previous media source on the same player.
                player?.setMediaSource(null, MediaSourceFactory.fromString(it, curWord.audio))

                // If paused or hidden, playback waits for onResume or onVisible to start it.
                if (resumed && visible){
                    player?.rewind()
                    player?.resume()
                }
            }
        }
    }

    override fun start() {
        // Words are read under the "words" key only when the view is the fragment itself;
        // otherwise the list stays null and nextWord does nothing.
        val fragment = this.view as? DictationWrapperFragment
        if (fragment != null) {
            words = fragment.arguments?.getParcelableArrayList<Word>("words")
        }
        startTime = System.currentTimeMillis()

    }

    override fun stop() {
        // The player is dropped so a later nextWord would build a new one.
        player?.release()
        player = null
        handler.removeCallbacks(playbackRunnable)
    }

    override fun pausePlayback(){
            player?.pause()
            handler.removeCallbacks(playbackRunnable)
    }

    /**
     * 完成一题
     * @param success  是否成功
     * @param drawings 绘画
     */
    override fun recordResult(success: Boolean, drawings: List<Bitmap>) {
        // 保存正确数
        if (success) {
            // This count feeds progressPercent and the results passed to showDictation.
            correctCount++
        }

        view.showResult(success)

        // 保存图片
        feedbackBitmaps.add(drawings)
        // Reports the answer for the current word by its qid, and posts a completion event only
        // for words with a section id other than -1.
        currentWord?.let {
            // 修改回答结果
            callback?.onCountdownFinished(it.qid.toLong(), success)

            // 完成一个任务
            if (it.sectionId != -1L) {
                EventBus.getDefault().post(DictationNotify(true))
            }
        }
    }

    /**
     * 取消作答
     */
    override fun finishDictation(){
        words?.let {
            // Sets the score to 0 for the current word and every later one; with 10 words at index
            // 3, indices 3 to 9 are zeroed.
            for (i in wordIndex until it.size){
                it[i].score = 0
            }
        }
        // 保存数据，计时
        callback?.onCountdown((System.currentTimeMillis() - startTime) / 1000)
        callback?.showDictation(progressPercent, words as ArrayList<Word>, correctCount, feedbackBitmaps)
    }

    /**
     * Advancing shares nextWord's path, including the end-of-session handling.
     */
    override fun advance() = nextWord()

    override fun setCallback(callback: DictationCallback) {
        this.callback = callback
    }

    /**
     * -1 means no word has been shown yet.
     */
    private var wordIndex = -1

    /**
     * Both flags start true, so the first word plays immediately unless a lifecycle call clears
     * one.
     */
    private var resumed = true

    private var visible = true


    /**
     * 点击反馈
     */
    override fun clickFeedBack(context: Context, strokeCount: Int, bitmap: Bitmap, svgIndex: Int) {
        fun getRString(id: Int): String {
            return context.getString(id)
        }
        // The repeat key is word id plus character index: id 100 with index 2 gives 102, matching
        // the value stored after a successful upload.
        if (currentWord?.let { it.id + svgIndex == lastPostedId } == true) {
            view.toast(getRString(hintIds[2]))
        } else {
            // 将图片存储到本地
            val path = FileStorageHelper.getCacheDirectory(context, true).absolutePath + "/dictation_post" + System.currentTimeMillis() + ".jpg"
            // Saves the drawing as a full-quality JPEG with a timestamped name in the cache
            // directory before uploading it.
            if (ImageUtils.saveBitmap(bitmap, path, 100)) {
                // Shown before the request and dismissed once it returns, whatever the outcome.
                val dialog = view.createUploadDialog()
                val imgFile = File(path)

                currentWord?.let {
                    // 上传图片
                    val body = MultipartBody.Part.createFormData("user_picture", imgFile.name, RequestBody.create(MediaType.parse("image/jpeg"), imgFile))
                    var word = it.word
                    var pinyin: String = it.pinyin
                    // For multi-character words, the index picks both the single character and its
                    // syllable.
                    if (it.pinyin.contains("|")) {
                        pinyin = it.pinyin.split("|")[svgIndex]
                        word = it.word[svgIndex].toString()
                    }
                    // Runs in the view's main scope, so the toasts and dialog dismissal after the
                    // suspending call happen on the main thread.
                    view.mainScope().launch {
                        val resource = DictationRepository.getInstance().postDictationInfo(word, pinyin, strokeCount, body)
                        dialog?.dismiss()
                        if (resource.isSuccess()) {
                            resource.value?.run {
                                // Success needs both a successful resource and data.succeed; only
                                // then is the repeat key recorded.
                                if (data.succeed) {
                                    view.toast(getRString(hintIds[0]))
                                    lastPostedId = currentWord!!.id + svgIndex
                                } else {
                                    view.toast(getRString(hintIds[1]))
                                }
                            }
                        }
                        // Request failures get the same failure toast as a rejected upload.
                        resource.exception?.let { _ ->
                            view.toast(getRString(hintIds[1]))
                        }
                    }
                }
            } else {
                view.toast("反馈信息有误")
            }
        }
    }
}
