package com.weldeno.flygonetwork.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import java.io.File

object FileUtils {
    /**
     * A path to the file behind uri: a file Uri gives its own path, a content Uri is copied into
     * the cache directory first. Null when it cannot be read.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        if (ContentResolver.SCHEME_CONTENT != uri.scheme) return null
        return try {
            val file = File(context.cacheDir, "pick_" + System.currentTimeMillis())
            context.contentResolver.openInputStream(uri)?.use { input ->
                file.outputStream().use { input.copyTo(it) }
            } ?: return null
            file.path
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
