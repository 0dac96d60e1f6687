/*
 * Download callbacks for the splash image: a cancelled or failed download clears the local cache,
 * and start, progress and completion do nothing.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.source.LocalDataSource
import com.belvatia.activity.downloader.AbstractDownloadListener

class SplashDownloadListener : AbstractDownloadListener() {
    override fun onStart() {
    }

    override fun onProgress(progress: Float) {
    }

    override fun onCompleted(path: String?) {
    }

    override fun onCanceled() {
        LocalDataSource.instance.clearCache()
    }

    override fun onError() {
        LocalDataSource.instance.clearCache()
    }
}
