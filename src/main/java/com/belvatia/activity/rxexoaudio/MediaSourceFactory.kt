/*
 * Turns each kind of AudioConfig source into an ExoPlayer progressive MediaSource. A string is
 * percent-encoded and parsed into a Uri, a raw resource is resolved to its Uri by opening and
 * closing a RawResourceDataSource, and a file is wrapped with Uri.fromFile. Every source goes
 * through a DefaultDataSourceFactory built with this class's user agent. A null input, a missing
 * file or a raw resource that cannot be opened yields null.
 */
package com.belvatia.activity.rxexoaudio

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.annotation.RawRes
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util
import java.io.File

internal object MediaSourceFactory {
    private val userAgent = RxExoAudio::class.java.simpleName

    fun fromString(context: Context, url: String?): MediaSource? {
        url?.let {
            var urlStr = if (TextUtils.isEmpty(url)) "" else url
            // Characters listed in the second argument are left as they are, so a formed URL keeps
            // its scheme, separators, query and existing %-escapes while spaces and other
            // characters get encoded; for example, "a b.mp3" becomes "a%20b.mp3".
            urlStr = Uri.encode(urlStr, "-![.:/,%?&=]")
            return fromUri(context, Uri.parse(urlStr))
        } ?: return null
    }

    fun fromUri(context: Context, uri: Uri): MediaSource {
        val userAgent = Util.getUserAgent(context, userAgent)
        val dataSourceFactory = DefaultDataSourceFactory(context, userAgent)
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    }

    fun fromRawRes(context: Context, @RawRes rawRes: Int?): MediaSource? {
        rawRes?.let {
            try {
                val dataSpec = DataSpec(RawResourceDataSource.buildRawResourceUri(rawRes))
                val rawResourceDataSource = RawResourceDataSource(context)
                // Opening the source is what resolves the raw resource into a readable uri. It is
                // closed right after, because only the uri is kept.
                val uri = try {
                    rawResourceDataSource.open(dataSpec)
                    rawResourceDataSource.uri!!
                } finally {
                    // A close that fails leaves the uri usable, so the sound still plays.
                    runCatching { rawResourceDataSource.close() }
                }

                val userAgent = Util.getUserAgent(context, userAgent)
                val dataSourceFactory = DefaultDataSourceFactory(context, userAgent)
                return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            } catch (e: RawResourceDataSource.RawResourceDataSourceException) {
                e.printStackTrace()
                return null
            }
        } ?: return null
    }

    fun fromFile(context: Context, file: File?): MediaSource? {
        file?.let {
            if (it.exists()) {
                return fromUri(context, Uri.fromFile(file))
            } else {
                return null
            }
        } ?: return null
    }

}
