package com.gartelor.android.util

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * A small file cache: one file per key under the app's cache dir (cacheDir/ACache). Strings are
 * stored as UTF-8 text, other values through Java serialization.
 */
class ACache private constructor(private val dir: File) {

    @Synchronized
    fun put(key: String, value: String) {
        file(key).writeText(value)
    }

    @Synchronized
    fun put(key: String, value: Serializable) {
        ObjectOutputStream(file(key).outputStream()).use { it.writeObject(value) }
    }

    /** null when nothing is stored under the key. */
    @Synchronized
    fun getAsString(key: String): String? = file(key).takeIf { it.exists() }?.readText()

    /** null when nothing (readable) is stored under the key. */
    @Synchronized
    fun getAsObject(key: String): Any? = try {
        file(key).takeIf { it.exists() }?.let { f -> ObjectInputStream(f.inputStream()).use { it.readObject() } }
    } catch (e: Exception) {
        null
    }

    private fun file(key: String): File {
        dir.mkdirs()
        return File(dir, key.hashCode().toString())
    }

    companion object {
        const val DIR_NAME = "ACache"
        private var instance: ACache? = null

        @Synchronized
        fun get(context: Context): ACache =
            instance ?: ACache(File(context.cacheDir, DIR_NAME)).also { instance = it }
    }
}
