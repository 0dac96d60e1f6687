/*
 * Builds file paths for recorded speeches and words under the app's external "speak_records" files
 * directory. Each record gets a folder named by its id holding same-named wav, xml and zip files,
 * e.g. id 42 gives .../speak_records/speeches/42/42.wav. Every path getter returns null when the
 * external directory is unavailable, and none of them creates the folders.
 */
package com.belvatia.activity.utils

import android.content.Context
import java.io.File

object SpeakFilePaths {

    private fun getSpeakRecordsDir(context: Context): String? {
        return context.getExternalFilesDir("speak_records")?.absolutePath
    }

    fun getWordsDir(context: Context): String? {
        // The base directory is looked up again on each call, once for the check and once for the
        // path.
        return if (getSpeakRecordsDir(context).isNullOrEmpty()) null else "${getSpeakRecordsDir(context)}${File.separator}words"
    }

    fun getSpeechesDir(context: Context): String? {
        return if (getSpeakRecordsDir(context).isNullOrEmpty()) null else "${getSpeakRecordsDir(context)}${File.separator}speeches"
    }

    fun getSpeechWavPath(context: Context, id: Long): String? {
        return if (getSpeakRecordsDir(context).isNullOrEmpty()) null else "${getSpeechesDir(context)}${File.separator}${id}${File.separator}${id}.wav"
    }

    fun getSpeechXmlPath(context: Context, id: Long): String? {
        return if (getSpeakRecordsDir(context).isNullOrEmpty()) null else "${getSpeechesDir(context)}${File.separator}${id}${File.separator}${id}.xml"
    }

    fun getSpeechZipPath(context: Context, id: Long): String? {
        return if (getSpeakRecordsDir(context).isNullOrEmpty()) null else "${getSpeechesDir(context)}${File.separator}${id}${File.separator}${id}.zip"
    }

    fun getWordWavPath(context: Context, id: Long): String? {
        return if (getSpeakRecordsDir(context).isNullOrEmpty()) null else "${getWordsDir(context)}${File.separator}${id}${File.separator}${id}.wav"
    }

    fun getWordXmlPath(context: Context, id: Long): String? {
        return if (getSpeakRecordsDir(context).isNullOrEmpty()) null else "${getWordsDir(context)}${File.separator}${id}${File.separator}${id}.xml"
    }

    fun getWordZipPath(context: Context, id: Long): String? {
        return if (getSpeakRecordsDir(context).isNullOrEmpty()) null else "${getWordsDir(context)}${File.separator}${id}${File.separator}${id}.zip"
    }

    /**
     * Type 1 maps to a speech wav, 2 to a word wav; e.g. (2, 7) gives .../words/7/7.wav, and any
     * other type gives null.
     */
    fun getRecordPathByType(context: Context, type: Int, id: Long): String? {
        if (getSpeakRecordsDir(context).isNullOrEmpty()) return null
        return when (type) {
            1 -> getSpeechWavPath(context, id)
            2 -> getWordWavPath(context, id)
            else -> null
        }
    }

    /**
     * Accepts only ASCII letters, so digits, spaces or accented letters return false, while an
     * empty string returns true.
     */
    fun isAlphabetic(content: String): Boolean {
        for (code in 0 until content.length) {
            val char = content[code]
            if (('a' <= char && char <= 'z') || ('A' <= char && char <= 'Z')) {
            } else {
                return false
            }
        }
        return true
    }
}
