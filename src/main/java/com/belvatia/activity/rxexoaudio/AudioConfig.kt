/*
 * Describes one audio source for playback. sourceType says which of the raw resource, path, uri or
 * file fields holds the source, and the other fields stay null. Each companion factory fills one
 * field and its matching type through Builder, whose values AudioConfig copies in init.
 */
package com.belvatia.activity.rxexoaudio

import android.net.Uri
import androidx.annotation.RawRes
import java.io.File

class AudioConfig(builder: Builder) {
    val sourceType: Int
    @RawRes
    val rawResId: Int?
    val uri: Uri?
    val file: File?
    val path: String?

    init {
        sourceType = builder.sourceType
        rawResId = builder.rawResId
        uri = builder.uri
        file = builder.file
        path = builder.path
    }

    class Builder {
        /**
         * 0 matches none of the SOURCE_TYPE constants, so for a config left at 0, RxExoAudio.play
         * sets no data source.
         */
        var sourceType: Int = 0
        @RawRes
        var rawResId: Int? = null
        var uri: Uri? = null
        var file: File? = null
        var path: String? = null

        val isBuilt: Boolean = false

        fun build(): AudioConfig {
            return AudioConfig(this)
        }
    }


    companion object {
        /**
         * These are the values RxExoAudio.play compares against to pick which field to load.
         */
        const val SOURCE_TYPE_RAW_RES = 1
        const val SOURCE_TYPE_PATH = 2
        const val SOURCE_TYPE_URI = 3
        const val SOURCE_TYPE_FILE = 4

        fun fromRawRes(@RawRes rawRes: Int?): AudioConfig =
                Builder().apply {
                    rawResId = rawRes
                    sourceType = SOURCE_TYPE_RAW_RES
                }.build()

        fun fromUri(uri: Uri?): AudioConfig =
                Builder().apply {
                    this.uri = uri
                    sourceType = SOURCE_TYPE_URI
                }.build()

        fun fromString(path: String?): AudioConfig =
                Builder().apply {
                    this.path = path
                    sourceType = SOURCE_TYPE_PATH
                }.build()

        fun fromFile(file: File?): AudioConfig =
                Builder().apply {
                    this.file = file
                    sourceType = SOURCE_TYPE_FILE
                }.build()

    }
}
