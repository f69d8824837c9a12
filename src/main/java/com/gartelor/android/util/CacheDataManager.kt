package com.gartelor.android.util

import android.content.Context
import java.io.File

/**
 * The app's cache dirs (internal and external) for Settings: their size as text, and clearing them.
 * The ACache folder is left alone, since it holds the logged-in user.
 */
object CacheDataManager {

    fun getTotalCacheSize(context: Context): String =
        FileUtil.getReadableFileSize(entries(context).sumOf { size(it) })

    fun clearAllCache(context: Context) {
        entries(context).forEach { it.deleteRecursively() }
    }

    private fun entries(context: Context): List<File> =
        listOfNotNull(context.cacheDir, context.externalCacheDir)
            .flatMap { it.listFiles()?.toList().orEmpty() }
            .filter { it.name != ACache.DIR_NAME }

    private fun size(file: File): Long = file.walkTopDown().filter { it.isFile }.sumOf { it.length() }
}
