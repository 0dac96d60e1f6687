package com.belvatia.activity.utils

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

object FileUtils {

    /**
     * Writes text (UTF-8) to path, creating its folder; an existing file is replaced.
     */
    fun writeText(path: String, text: String) {
        val file = File(path)
        file.parentFile?.mkdirs()
        file.writeText(text)
    }

    /**
     * Unpacks the zip file into destDir (made if missing), keeping its folders. An entry that would
     * land outside destDir is refused.
     */
    fun unzip(zipPath: String, destDir: String) {
        val dest = File(destDir).canonicalFile
        dest.mkdirs()
        ZipInputStream(File(zipPath).inputStream().buffered()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val target = File(dest, entry.name).canonicalFile
                if (!target.path.startsWith(dest.path + File.separator)) {
                    throw SecurityException("zip entry outside the target folder: ${entry.name}")
                }
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    FileOutputStream(target).use { zip.copyTo(it) }
                }
                zip.closeEntry()
                entry = zip.nextEntry
            }
        }
    }

    /**
     * The file's text (UTF-8); a missing file throws.
     */
    fun readTextFile(path: String): String = File(path).readText()
}
