/*
 * Replacement for the PickiT library (not served by the registry): only what the app calls.
 * It resolves a picked Uri to a local file path; a content Uri's bytes are copied into the app's
 * cache first. Results reach the PickiTCallbacks on the main thread.
 */
package com.hbisoft.pickit

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

interface PickiTCallbacks {
    fun PickiTonUriReturned()
    fun PickiTonStartListener()
    fun PickiTonProgressUpdate(progress: Int)
    fun PickiTonCompleteListener(path: String?, wasDriveFile: Boolean, wasUnknownProvider: Boolean, wasSuccessful: Boolean, Reason: String?)
}

class PickiT(private val context: Context, private val listener: PickiTCallbacks, private val activity: Activity) {
    private val temporaryFiles = mutableListOf<File>()

    /**
     * apiLevel is never read, and every Uri that is not a file Uri is copied into the cache and
     * reported as from an unknown provider. PickiT itself branches on the API level it is given
     * and returns the real path of files from known providers, such as the media and downloads
     * stores, without copying them.
     */
    fun getPath(uri: Uri?, apiLevel: Int) {
        when {
            uri == null -> listener.PickiTonCompleteListener(null, false, false, false, "Uri is null")
            uri.scheme == ContentResolver.SCHEME_FILE ->
                listener.PickiTonCompleteListener(uri.path, false, false, uri.path != null, "")
            else -> copyToCache(uri)
        }
    }

    private fun copyToCache(uri: Uri) {
        listener.PickiTonUriReturned()
        listener.PickiTonStartListener()
        val dir = File(context.cacheDir, "pickit").apply { mkdirs() }
        val file = File(dir, displayName(uri))
        Thread {
            val reason = try {
                val input = context.contentResolver.openInputStream(uri) ?: throw IllegalStateException("Cannot open $uri")
                val total = size(uri)
                input.use { src ->
                    file.outputStream().use { out ->
                        val buffer = ByteArray(64 * 1024)
                        var copied = 0L
                        while (true) {
                            val n = src.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            copied += n
                            if (total > 0) (copied * 100 / total).toInt().let { activity.runOnUiThread { listener.PickiTonProgressUpdate(it) } }
                        }
                    }
                }
                synchronized(temporaryFiles) { temporaryFiles.add(file) }
                null
            } catch (e: Exception) {
                file.delete()
                e.message ?: e.toString()
            }
            activity.runOnUiThread {
                if (reason == null) listener.PickiTonCompleteListener(file.path, false, true, true, "")
                else listener.PickiTonCompleteListener(null, false, true, false, reason)
            }
        }.start()
    }

    private fun displayName(uri: Uri): String {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) return File(it.getString(0)).name
        }
        return uri.lastPathSegment?.let { File(it).name } ?: "picked_file"
    }

    private fun size(uri: Uri): Long {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) return it.getLong(0)
        }
        return -1
    }

    /** Deletes the cache copies this instance made. */
    fun deleteTemporaryFile() {
        synchronized(temporaryFiles) {
            temporaryFiles.forEach { it.delete() }
            temporaryFiles.clear()
        }
    }
}
