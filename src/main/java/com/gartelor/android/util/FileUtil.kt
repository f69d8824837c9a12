package com.gartelor.android.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import java.io.File
import java.text.DecimalFormat

object FileUtil {

    /** The MIME type from the file's extension, or any type when unknown. */
    fun getMimeType(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"

    /** The extension of a path or URL with its dot (".pdf"), or "" when it has none. */
    fun getFileExt(url: String): String {
        val name = url.substringBefore('?').substringBefore('#').substringAfterLast('/')
        val dot = name.lastIndexOf('.')
        return if (dot >= 0) name.substring(dot) else ""
    }

    /**
     * A file path for a picked uri: file uris give their path; content is copied into the cache
     * dir (cacheDir/pick) under its display name. null when it can't be read.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        if (uri.scheme != ContentResolver.SCHEME_CONTENT) return null
        return try {
            val resolver = context.contentResolver
            val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
                ?: uri.lastPathSegment ?: "file"
            val target = File(File(context.cacheDir, "pick").apply { mkdirs() }, File(name).name)
            val input = resolver.openInputStream(uri) ?: return null
            input.use { src -> target.outputStream().use { src.copyTo(it) } }
            target.path
        } catch (e: Exception) {
            null
        }
    }

    /**
     * A size in bytes (number or numeric text) as "1.5MB"; other text is shown as it is.
     */
    fun getReadableFileSize(size: Any?): String {
        var value = size?.toString()?.toDoubleOrNull() ?: return size?.toString().orEmpty()
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return DecimalFormat("0.##").format(value) + units[unit]
    }
}
