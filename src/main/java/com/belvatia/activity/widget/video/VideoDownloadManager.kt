/*
 * Downloads a video's interactive-question zip, unzips it on an IO thread, parses its config.json
 * into question beans and appends them to the video's question list, reporting start, progress,
 * completion and errors to one callback. The singleton holds a single download task, Rx
 * subscription and callback, so a new download cancels the previous task and subscription, and
 * cancel() clears the callback so later events are dropped. Entry should go through download(),
 * since startDownload() reuses whatever callback is stored.
 */
package com.belvatia.activity.widget.video

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belvatia.activity.StoragePaths
import com.belvatia.activity.data.model.course.CourseVideoBean
import com.belvatia.activity.data.model.course.CourseVideoBean.Data
import com.belvatia.activity.data.model.course.CourseVideoBean.VideoQuestionWrapper
import com.belvatia.activity.data.model.course.NewVideoInteractQuestionBean
import com.belvatia.activity.downloader.AbstractDownloadListener
import com.belvatia.activity.downloader.XXBDownloader
import com.belvatia.activity.utils.FileUtils
import com.liulishuo.okdownload.DownloadTask
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

object VideoDownloadManager {

    /**
     * Receives download lifecycle events; onProgress is forwarded unchanged from the downloader.
     */
    interface DownloadCallback {
        fun onComplete()
        fun onProgress(progress: Float)
        fun onError()
        fun onStart()
    }

    private var downloadTask: DownloadTask? = null
    private var subscription: Disposable? = null
    private var listener: DownloadCallback? = null

    /**
     * A video without zip info has nothing to fetch, so the callback completes at once and the
     * stored listener is left untouched.
     */
    fun download(video: Data, callback: DownloadCallback?) {
        if (video.videoDotZipInfo == null) {
            callback?.onComplete()
            return
        }

        listener = callback
        startDownload(video)
    }

    fun cancel() {
        downloadTask?.cancel()
        subscription?.dispose()
        listener = null
    }

    /**
     * Cancelling the old task and subscription first keeps only one download and one parse alive
     * at a time.
     */
    fun startDownload(video: Data) {
        video.videoDotZipInfo?.also {
            downloadTask?.cancel()
            subscription?.dispose()
            val parentFile = File(StoragePaths.videoDotDir)
            downloadTask = XXBDownloader.get().download(it.videoDotZipUrl,
                parentFile, it.videoDotZipName, object : AbstractDownloadListener() {

                    override fun onStart() {
                        listener?.onStart()
                    }

                    // The value passed here is used by loadQuestions as the path of the downloaded
                    // zip to unzip.
                    override fun onCompleted(config: String?) {
                        loadQuestions(config, video)
                        onConfigSaved(config ?: "")
                    }

                    override fun onProgress(progress: Float) {
                        listener?.onProgress(progress)
                    }

                    override fun onError() {
                        listener?.onError()
                    }

                    override fun onCanceled() {

                    }

                })
        }
    }

    private fun onConfigSaved(config: String) {
    }

    private fun loadQuestions(config: String?, video: Data) {
        // With no zip path the listener receives neither onComplete nor onError.
        if (config.isNullOrEmpty()) {
            return
        }
        subscription = Observable.create(ObservableOnSubscribe<String> {
            FileUtils.unzip(config, StoragePaths.videoDotDir)
            //读取config文件，转bean
            it.onNext(FileUtils.readTextFile(File(StoragePaths.videoDotDir + "video_dot_${video.videoInfo.qid}/config.json").absolutePath))
            it.onComplete()
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // onComplete fires only when the file text is non-null; exceptions thrown in this
                // block, such as from Gson, reach ErrorConsumer.
                if (it != null) {
                    val textQuestions: List<NewVideoInteractQuestionBean.Data> =
                        Gson().fromJson(it, object : TypeToken<List<NewVideoInteractQuestionBean.Data>>() {}.type)
                    textQuestions?.also { questions ->
                        val listBeanList =
                            if (video.videoQuestion != null && video.videoQuestion!!.size > 0) {
                                (video.videoQuestion as? ArrayList<VideoQuestionWrapper>)!!
                            } else {
                                ArrayList<VideoQuestionWrapper>()
                            }
                        //处理数据
                        questions.forEach { mapData ->
                            val questionsBean: ArrayList<CourseVideoBean.VideoQuestion> = ArrayList()
                            // Only the first question of each entry is used; an entry with no
                            // questions still adds a wrapper with an empty list.
                            val videoQuestion = mapData.videoQuestion?.get(0)
                            videoQuestion?.apply {
                                // Gives the question the unzipped folder so its assets resolve
                                // against the downloaded files.
                                parentPath = "${StoragePaths.videoDotDir}video_dot_${video.videoInfo.qid}/"
                                val courseQuestion =
                                    CourseVideoBean.VideoQuestion(id = 0, qid = id.toInt(), type = questionType, newVideoQuestion = this)
                                questionsBean.add(courseQuestion)
                            }
                            // Each entry becomes one wrapper keyed by its start value, so entries
                            // stay in config order after any existing questions.
                            listBeanList.add(VideoQuestionWrapper(mapData.start, 0, 0, questionsBean))
                        }
                        video.videoQuestion = listBeanList
                    }
                    listener?.onComplete()
                }
            }, ErrorConsumer)

    }

    /**
     * Reads the listener at error time, so after cancel() errors are silently dropped.
     */
    private object ErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            listener?.onError()
        }
    }

}
