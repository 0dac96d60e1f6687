package com.belvatia.activity.utils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ZipUtils {

    /**
     * Packs the files (each under its own name) into zipPath. Paths that are no file are skipped.
     * Returns false when the archive could not be written.
     */
    fun zipFiles(files: List<String>, zipPath: String): Boolean {
        return try {
            val zipFile = File(zipPath)
            zipFile.parentFile?.mkdirs()
            ZipOutputStream(FileOutputStream(zipFile)).use { out ->
                files.map { File(it) }.filter { it.isFile }.forEach { file ->
                    out.putNextEntry(ZipEntry(file.name))
                    file.inputStream().use { it.copyTo(out) }
                    out.closeEntry()
                }
            }
            true
        } catch (e: IOException) {
            Logger.logError("zip failed: ${e.message}")
            false
        }
    }
}
