/*
 * Adapts OkDownload's DownloadListener1 into five simpler hooks for subclasses: a task start calls
 * onStart, each progress report becomes a percentage and the end cause picks completed, canceled
 * or error.
 */
package com.belvatia.activity.downloader

import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist

abstract class AbstractDownloadListener : DownloadListener1() {
    abstract fun onStart()
    abstract fun onProgress(progress: Float)
    abstract fun onCompleted(path: String?)
    abstract fun onCanceled()
    abstract fun onError()

    /**
     * These two overrides are empty, so subclasses get no hook for retries or connections.
     */
    override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
    }

    override fun connected(
        task: DownloadTask,
        blockCount: Int,
        currentOffset: Long,
        totalLength: Long
    ) {
    }

    override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
        // Percentage from 0 to 100, e.g. 512 of 2048 bytes gives 25.0; float division makes a zero
        // totalLength yield Infinity or NaN rather than throw.
        onProgress(currentOffset * 100f / totalLength)
    }

    override fun taskEnd(
        task: DownloadTask,
        cause: EndCause,
        e: Exception?,
        model: Listener1Assist.Listener1Model
    ) {
        // Every other end cause goes to onError, and the exception is not passed on; the completed
        // path is null when the task has no file.
        when (cause) {
            EndCause.COMPLETED -> onCompleted(task.file?.absolutePath)
            EndCause.CANCELED -> onCanceled()
            else -> onError()
        }
    }

    override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) {
        onStart()
    }
}
