/*
 * Drives one page of a read-along exercise. showPage builds the page text from its paragraphs and
 * sentences, strips the separators and angle brackets, and records each sentence's range and each
 * bracketed range as character offsets. playAudio plays the sentences one after another and colors
 * the text up to the playback position. When the last sentence finishes, recording is enabled. A
 * recording result comes in through setAudioProgress, which scores stars and moves the recording
 * file to a short-name path. showPrevious uploads that file and advances pageIndex. pageIndex,
 * sentenceIndex, sentences, the range collections and contentBuffer are shared by all these calls,
 * and showPage resets the per-page ones.
 */
package com.belvatia.activity.ui.chinesetexttool

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.belvatia.activity.config.ConfigStore
import com.belvatia.activity.data.model.course.ChineseTextBean.CoursePageInfo
import com.belvatia.activity.data.model.course.ChineseTextBean.Data
import com.belvatia.activity.data.model.course.ChineseTextBean.SentenceData
import com.belvatia.activity.extensions.ioScope
import com.belvatia.activity.extensions.mainScope
import com.belvatia.activity.extensions.setColor
import com.belvatia.activity.extensions.setStyle
import com.belvatia.activity.extensions.toSpannable
import com.belvatia.activity.http.repository.CommonRepository
import com.belvatia.activity.rxexoaudio.AudioConfig
import com.belvatia.activity.rxexoaudio.RxExoAudio
import com.belvatia.activity.ui.chinesetexttool.ChineseTextToolDetailFragment.IndexPair
import com.belvatia.activity.utils.NetworkUtils
import com.belvatia.activity.utils.SpeakFilePaths
import com.belvatia.recordlib.recorder.RecordService
import io.reactivex.functions.Consumer
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * When context is null, the network checks are skipped and getRecordFilePath returns null, so
 * nothing is uploaded or played back from a recording.
 */
class ChineseTextToolDetailPresenter(private val context: Context?, private val view: ChineseTextToolPageView) :
    ChineseTextToolView {

    private var listener: IChineseTextToolStatusListener? = null
    private var textData: Data? = null

    /**
     * Only start() assigns this, and only when view is a ChineseTextToolDetailFragment. If
     * setNextEnabled reads it first, it throws UninitializedPropertyAccessException.
     */
    lateinit var parentModel: ChineseTextToolViewModel

    //分数计数
    private var scoreCount = 0
    //页面索引
    private var pageIndex = 0
    //contentMixId
    private var contentMixId: String? = null
    //当前页面的句子索引
    private var sentenceIndex = 0
    //当前页面
    private var currentPage: CoursePageInfo? = null
    //是否可以录音
    private var recordingEnabled = false
    /**
     * Holds the coroutine from the latest playAudio call, so hideAudioFinish can cancel a sentence
     * that is still waiting out its delay.
     */
    private var audioJob: Job? = null
    //使用短文件名
    private var useShortName = false
    //存储录音文件
    private val useInternalStorage = ConfigStore.speakWordsEvaluate
    //句子列表
    private val sentences = mutableListOf<SentenceData>()
    /**
     * Maps each sentence to its start and end offsets in the cleaned page text. showPage replaces
     * it and assignSentenceRanges fills it.
     */
    private var sentenceRanges = mutableMapOf<SentenceData, IndexPair>()
    //分割符
    private val separator = "&^%!"
    //尖括号标记的范围列表
    private val rangeList = mutableListOf<IndexPair>()
    //字符串及索引缓存
    private var contentBuffer: ContentBuffer = ContentBuffer()

    //修改文件名
    private fun changeRecordFileName() {
        // The recording is first looked for under the long id (pageId times 100000). If it exists,
        // it is renamed to the short-id path: pageId 7 moves from id 700000 to id 7.
        getRecordFilePath(100000)?.let {
            // This runs asynchronously, so getFileIdScale keeps returning the long scale until the
            // rename finishes.
            view.ioScope().async {
                try {
                    val temp = File(it)
                    if (temp.exists()) {
                        val target = File(getRecordFilePath())
                        if (!target.parentFile.exists())
                            target.parentFile.mkdirs()
                        if (!target.exists())
                            target.createNewFile()
                        useShortName = temp.renameTo(target)
                    }
                } catch (e: Exception) {
                    useShortName = false
                }
            }
        } ?: let {
            useShortName = false
        }
    }

    //获取fileIdScale
    private fun getFileIdScale() = if (useShortName) 1L else 100000L

    //显示页面
    private fun showPage() {
        textData?.let {
            //总页数
            val pageCount = it.pageList?.size ?: 1
            //当前页数
            val currentPageCount = if (pageIndex + 1 >= (it.pageList?.size ?: 1)) (it.pageList?.size
                ?: 1) else pageIndex + 1
            //修改进度条
            val totalCount = it.totalNum ?: 1
            // currentPageCount is pageIndex+1 clamped to the page count (three pages with
            // pageIndex 5 gives 3), but only totalNum and currentPageCount are reported.
            listener?.onProgressChanged(totalCount, currentPageCount)

            //评分
            scoreCount = 0
            //修改视图
            view.reset()
            //句子范围设置
            sentenceRanges = mutableMapOf()
            //设置句子索引
            sentenceIndex = 0
            //设置句子数据
            sentences.clear()

            // Each sentence is followed by the separator and each paragraph by a newline. Two
            // sentences A and B give "A&^%!B&^%!\n".
            val stringBuilder = StringBuilder()

            //获取当前页面
            currentPage = it.pageList?.get(pageIndex)
            // pageList.get throws when pageIndex is out of range. showPrevious returns before this
            // point once pageIndex passes the last page, and showAudioFinish clamps it at 0.
            currentPage?.let { data ->
                //设置标题
                listener?.onTitleChanged(data.courseTitle ?: "")

                //处理空格
                data.paragraphList?.forEach { paragraph ->
                    paragraph.sentenceList?.forEach { sentenceData ->
                        sentences.add(sentenceData)
                        stringBuilder.append(
                            applySpaces(sentenceData.sentenceContent, data.subject ?: 1)
                        ).append(separator)
                    }
                    //添加换行符
                    stringBuilder.append("\n")
                }
            }

            //设置文本
            //只有当前页不为空的时候才设置
            currentPage?.let { data ->
                //停止播放
                RxExoAudio.singleton.stop()

                //设置是否可以录音
                recordingEnabled = false

                var content = stringBuilder.toString()

                //转换句子范围数据
                content = extractRanges(content)
                content = assignSentenceRanges(content)

                //设置字符串和索引缓存
                contentBuffer.content = content

                view.showPage(content, data, rangeList, pageIndex == 0, pageIndex >= pageCount - 1, data.stars >= 0)

            }
        }
    }

    //替换空格
    private fun applySpaces(sentence: String, questionType: Int): String {
        // Each space is replaced by a single character, so sentence lengths do not change. The
        // highlighting in changeAudioFinishText counts on those lengths.
        return if (questionType == 1) sentence.replace(" ", "　") else sentence.replace(" ", " ")
    }

    //上传
    private fun uploadUserSpeakFile() {
        //是否可以录音
        if (!recordingEnabled) return

        // Uploads the recording at the path for the current scale, tied to contentMixId and this
        // page's pageId.
        getRecordFilePath(getFileIdScale())?.let {
            currentPage?.run {
                CommonRepository.instance.uploadMixedAudio(contentMixId, pageId, null, it) { errorMsg -> view.toast(errorMsg) }
            }
        }
    }

    //检查网络和播放
    private fun checkNetworkAndPlay() {
        // Called when sentence playback fails. If offline, it shows the empty state and stops the
        // chain. Otherwise it skips to the next sentence.
        context?.let {
            if (!NetworkUtils.isNetworkAvailable(it)) {
                view.showEmpty2()
                view.toast("网络未连接...")
                return
            }
        }

        //句子索引+1
        sentenceIndex += 1
        //播放
        playAudio()
    }

    //提取尖括号标记的范围
    private fun extractRanges(content: String): String {
        rangeList.clear()

        var result = content

        // Each pass handles the first remaining pair, so the offsets of later pairs are measured
        // after earlier brackets are gone. The loop ends once no '<' is left.
        while (result.indexOf("<") != -1) {
            //去掉分割符
            val cleanedString = result.replace(separator, "")
            val begin = cleanedString.indexOf("<")
            val end = cleanedString.indexOf(">")

            // end-1 allows for the '<' that is removed. With "ab<cd>e", begin is 2 and end is 5,
            // giving (2,4), which is "cd" inside "abcde".
            rangeList.add(IndexPair().apply {
                first = begin
                second = end - 1
            })

            //删除第一对尖括号
            result = result.replaceFirst("<", "").replaceFirst(">", "")
        }

        return result
    }

    //设置句子范围
    private fun assignSentenceRanges(content: String): String {
        // The text after the last separator (the closing newline) becomes a final piece, so index
        // < splits.size-1 skips it. A paragraph break joins the start of the next sentence's
        // piece: "A&^%!\nC" splits into "A" and "\nC".
        val splits = content.split(separator)
        if (splits.isEmpty()) {
            return ""
        }

        var begin = 0
        val count = sentences.size
        for (index in 0 until count) {
            // An empty piece gets no range and does not move begin. For the pieces "A", "B" and
            // "\n", A maps to (0,1) and B to (1,2).
            if (index < splits.size - 1 && splits[index].isNotEmpty()) {
                val item = splits[index]
                IndexPair().apply {
                    first = begin
                    second = begin + item.length
                }.also {
                    //把句子的范围设置给对应的句子
                    sentenceRanges[sentences[index]] = it
                    begin += item.length
                }
            }
        }

        return content.replace(separator, "")
    }

    //计算星级
    private fun calculateStars(score: Int): Int {
        //获取星级，每题有3颗星
        return when {
            // A score of 30 gives 2 stars. A score of 5 on a retry (scoreCount above 1) still
            // gives 1 star.
            score >= 51 -> 3
            score in 21..50 -> 2
            score in 11..20 || scoreCount > 1 -> 1
            else -> 0
        }
    }

    //题目类型
    override fun getAudioFinishText(): Int? = (textData?.questionType) ?: 32

    override fun showAudioFinish() {
        // Steps back one page, never below 0, and redraws.
        pageIndex--
        if (pageIndex <= 0) {
            pageIndex = 0
        }

        showPage()
    }

    override fun setNextEnabled(enabled: Boolean) {
        // This acts only after hideNext or the end of playback has enabled recording. It then
        // signals finish, uploads the recording and asks the parent to scroll to the current page.
        if (enabled && recordingEnabled) {
            parentModel.finishLiveData.postValue(true)

            uploadUserSpeakFile()
            parentModel.scrollPageLiveData.postValue(pageIndex)
        }
    }

    override fun showPrevious() {
        uploadUserSpeakFile()

        // The upload runs before the increment, so it uses the old page's pageId.
        pageIndex += 1

        val pageCount = pageIndex
        textData?.let {
            //总页数
            val totalPageCount = it.pageList?.size ?: 1
            // Past the last page, onPageChanged gets totalNum and the page is not redrawn.
            // pageIndex stays past the end.
            if (pageCount > totalPageCount - 1) {
                val pageCount = it.totalNum ?: 1
                listener?.onPageChanged(pageCount)
                return
            }
        }

        showPage()
    }

    override fun hidePrevious() {
        RxExoAudio.singleton.stop()
        view.showRetry()
    }

    override fun showNext() {
        // Stops any sentence playback before playing back the user's recording. Both an error and
        // completion show the retry state.
        if (RxExoAudio.singleton.isPlaying()) {
            hideAudioFinish()
        }

        getRecordFilePath(getFileIdScale())?.let {
            val temp = File(it)
            if (temp.exists()) {
                view.showError2()
                RxExoAudio.singleton.play(AudioConfig.fromFile(temp)).subscribe(noOpFloatConsumer, {
                    view.showRetry()
                }, {
                    view.showRetry()
                }).apply {
                    view.addDisposable(this)
                }
            }
        }
    }

    override fun hideNext() {
        recordingEnabled = true
    }

    override fun showLoading() {
        RxExoAudio.singleton.reset()
    }

    override fun hideLoading() {
        currentPage?.let {
            view.showPageInfo(it)
        }
    }

    override fun start() {
        when (view) {
            is ChineseTextToolDetailFragment -> {
                //参数
                view.arguments?.let {
                    // The bundle is read first, but listener, textData and contentMixId are then
                    // replaced by the shared view model's values. Only pageIndex and sentenceIndex
                    // keep their bundle values.
                    listener = it.getParcelable<IChineseTextToolStatusListener>("listener")
                    textData = it.getParcelable<Data>("text_data")
                    contentMixId = it.getString("contentMixId")
                    pageIndex = it.getInt("pageIndex")
                    sentenceIndex = pageIndex
                }
                //初始化数据
                parentModel = ViewModelProvider(view.activity!!).get(ChineseTextToolViewModel::class.java)
                listener = parentModel.parentListener
                textData = parentModel.pageData
                contentMixId = parentModel.contentMixId
            }
        }

        textData?.let {
            // Progress starts at 1, and showPage then reports the real page position.
            listener?.onProgressChanged(it.totalNum ?: 1, 1)
        }

        showPage()
    }

    override fun hideAudioFinish() {
        //停止播放
        RxExoAudio.singleton.stop()
        audioJob?.let {
            if (it.isActive)
                it.cancel()
        }
        // Once every sentence has played, the play button is disabled.
        if (sentenceIndex > sentences.size - 1) {
            view.setPlayEnabled(false)
        } else {
            changeAudioFinishText()
        }
    }

    override fun showPageIndex(index: Int) {
        // Out-of-range indexes are ignored. Otherwise playback restarts from the chosen sentence.
        if (index > sentences.size - 1) {
            return
        }

        sentenceIndex = index

        playAudio()
    }

    override fun setAudioProgress(result: Int) {
        //修改文件名
        changeRecordFileName()

        // Counts the attempts on this page. showPage resets it, and calculateStars and the success
        // rule both read it.
        scoreCount++

        //计算得星
        val stars = calculateStars(result)

        currentPage?.stars = stars

        //是否需要成功
        val success = (scoreCount <= 1 && stars > 2) || (scoreCount > 1 && stars > 0)

        view.updateSentenceState(stars, success, currentPage?.subject ?: 1)
    }

    override fun changeAudioFinishText(currentSecond: Float, sentenceIndex: Int) {
        if (currentSecond > 0 && sentenceIndex > 0 && !RxExoAudio.singleton.isPlaying()) {
            //更改播放文字的背景色
            changeAudioFinishText()
            return
        }

        contentBuffer.onSentenceIndex(sentenceIndex)
        contentBuffer.count = sentences.size

        //颜色位置
        var index = 0
        // The highlight end is the length of every earlier sentence plus a fraction of the current
        // one. With lengths 4 and 6, sentenceIndex 1 and progress 0.5, it is 4+3=7.
        sentences.forEachIndexed { i, item ->
            if (i < sentenceIndex) {
                index += item.sentenceContent.length
            } else if (i == sentenceIndex) {
                index += (item.sentenceContent.length * currentSecond).toInt()
            }
        }

        // && binds tighter than ||. The whole text is colored when index overshoots, or when the
        // last sentence is past 0.9 progress.
        index = if (index > contentBuffer.content.length || sentenceIndex >= contentBuffer.count - 1 && currentSecond > 0.9) contentBuffer.content.length else index

        //设置颜色
        val spannableText = contentBuffer.content.toSpannable()
        // Colors from 0 to index, then applies the style to every bracketed range regardless of
        // progress.
        spannableText.setColor("#3BA1FF", 0, index)
        rangeList.forEach {
            spannableText.setStyle(start = it.first, end = it.second)
        }

        //设置spannable,文字,滚动的距离
        view.showSpannableText(spannableText, contentBuffer.content.subSequence(0, index).toString())
    }

    //获取录音文件路径
    private fun getRecordFilePath(fileIdScale: Long = 1): String? {
        context?.let {
            // Multiplies pageId (0 if missing) by the scale: pageId 12 with the long scale gives
            // 1200000.
            val fileId = (currentPage?.pageId ?: 0L) * fileIdScale
            return if (useInternalStorage) {
                SpeakFilePaths.getSpeechWavPath(it, fileId)
            } else {
                // Outside internal storage, the path is speechesDir/<fileId>/<fileId><recorder
                // extension>.
                val dir = SpeakFilePaths.getSpeechesDir(it) + File.separator + fileId
                val name = fileId.toString() + RecordService.getCurrentConfig().format.extension
                dir + File.separator + name
            }
        } ?: let {
            return null
        }
    }

    //播放音频
    fun playAudio() {
        context?.let {
            if (!NetworkUtils.isNetworkAvailable(it)) {
                view.showEmpty2()
                view.toast("网络未连接...")
                return
            }
        }

        if (RxExoAudio.singleton.isPlaying()) {
            hideAudioFinish()
        }

        //防止超出范围
        if (sentenceIndex > sentences.size - 1) {
            recordingEnabled = true
            view.setPlayEnabled(true)
            return
        }

        //滚动
        val range = sentenceRanges[sentences[sentenceIndex]]
        range?. let {
            view.showSentence(it.first, sentences[sentenceIndex], it)
        }

        //播放音频
        audioJob = view.mainScope().launch {
            // Waits 300 ms between sentences but not before the first.
            if (sentenceIndex > 0) {
                //延迟300毫秒
                delay(300)
            }
            view.showContent2()

            //语音路径
            val audioPath = sentences[sentenceIndex].sentenceAudio

            //播放
            RxExoAudio.singleton.play(AudioConfig.fromString(audioPath)).subscribe({ progress ->
                //修改字体颜色
                if (RxExoAudio.singleton.isPlaying()) {
                    changeAudioFinishText(progress, sentenceIndex)
                } else {
                    // A progress value that arrives while stopped repaints after 200 ms, and only
                    // if playback is still stopped.
                    launch {
                        delay(200)
                        if (!RxExoAudio.singleton.isPlaying()) {
                            changeAudioFinishText()
                        }
                    }
                }
            }, {
                checkNetworkAndPlay()
            }, {
                sentenceIndex += 1
                playAudio()
            }).apply {
                view.addDisposable(this)
            }

        }
    }

    //内容缓存
    class ContentBuffer {
        /**
         * showPage sets content to the cleaned page text, and the highlighting reads it.
         */
        var content: String = ""
        var count: Int = 0
        //目前不做处理
        fun onSentenceIndex(index: Int) {
        }
    }

    /**
     * Discards progress values while the user's own recording plays in showNext.
     */
    private object noOpFloatConsumer: Consumer<Float> {
        override fun accept(t: Float) {
        }

    }
}
