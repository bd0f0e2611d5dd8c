package com.rallavik.app.common.utils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

/**
 * File helpers used when saving pictures.
 */
object FileUtil {

    /** Makes sure the directory [path] exists, creating missing parents; returns whether it exists. */
    @JvmStatic
    fun createDirDirectory(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val dir = File(path)
        // isDirectory is checked first because mkdirs returns false for a directory that already
        // exists.
        return dir.isDirectory || dir.mkdirs()
    }

    /**
     * Copies the bytes of [source] into [target] (overwriting it, creating its directory).
     * Returns false when the source is missing or the copy fails.
     */
    @JvmStatic
    fun copy(source: File?, target: File?): Boolean {
        if (source == null || target == null || !source.isFile) return false
        return try {
            // The mkdirs result is not checked; if the directory is still missing, opening the
            // output throws an IOException, which gives false.
            target.parentFile?.let { if (!it.isDirectory) it.mkdirs() }
            FileInputStream(source).use { input ->
                FileOutputStream(target).use { output ->
                    input.copyTo(output)
                }
            }
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }
}
