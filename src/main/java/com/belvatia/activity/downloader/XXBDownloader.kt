/*
 * Holds one lazily created downloader for the whole process, returned by get(). download() builds
 * an OkDownload task, enqueues it at once and returns it to the caller.
 */
package com.belvatia.activity.downloader

import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask

import java.io.File

import kotlin.LazyThreadSafetyMode

class XXBDownloader private constructor() {
    fun download(
        url: String,
        parentFile: File,
        fileName: String,
        listener: DownloadListener?
    ): DownloadTask {
        // Progress callbacks arrive at most every 30 ms, and a file already downloaded is fetched
        // again rather than reported complete at once.
        val task = DownloadTask.Builder(url, parentFile)
            .setFilename(fileName)
            .setMinIntervalMillisCallbackProcess(30)
            .setPassIfAlreadyCompleted(false)
            .build()
        task.enqueue(listener)
        return task
    }

    companion object {
        private val instanceLazy: Lazy<XXBDownloader> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            XXBDownloader()
        }

        @Synchronized
        fun get() = fetchInstance()

        private fun fetchInstance() = instanceLazy.value
    }
}
