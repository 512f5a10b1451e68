/*
 * Persists one CacheInfo as single-line JSON for each pair of source path and target file, under a
 * qdownload folder in the download manager's cache directory. The file name is the md5 of the path
 * joined with the target's absolute path, computed once on first use. readCache returns null when
 * the file is missing, empty, unparsable or lacks a key or both validators. writeCache overwrites
 * the file after creating parent directories. Both methods print and swallow any error.
 */
package app.download

import app.download.util.md5
import java.io.File
import org.json.JSONObject

class CacheStore(
    private val filePath: String,
    private val targetFile: File
) {

    /**
     * DownloadManager.cacheDir is read when the store is constructed, so it must be set before
     * then.
     */
    private val cacheDirPath: String = "${DownloadManager.cacheDir}${File.separator}qdownload"

    // Cache file name derived from the source path and the target file
    private val fileName: String by lazy {
        buildCacheKey()
    }

    /**
     * The md5 result is forced non-null, so a null hash throws the first time fileName is used.
     */
    private fun buildCacheKey(): String =
        (filePath + targetFile.absolutePath).md5()!!

    private fun cacheFile(): File =
        File(cacheDirPath + File.separator + fileName)

    private fun readFirstLine(file: File): String? =
        file.bufferedReader().use { reader ->
            reader.readLine()
        }

    fun readCache(): CacheInfo? {
        return try {
            val file = cacheFile()
            if (!file.exists()) return null
            // writeCache writes the JSON without a newline, so the whole record sits on this first
            // line.
            val text = readFirstLine(file)
            if (text.isNullOrEmpty()) return null
            val json = JSONObject(text)
            val fileKey = json.optString("fileKey")
            // optString gives an empty string for a missing key, and org.json drops keys put with
            // null values. A null etag is therefore read back as "" rather than null.
            val etag = json.optString("etag")
            val lastModified = json.optString("lastModified")
            // A usable entry needs a key and at least one validator
            if (fileKey.isEmpty() || (etag.isEmpty() && lastModified.isEmpty())) {
                null
            } else {
                CacheInfo(fileKey, etag, lastModified)
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            null
        }
    }

    fun writeCache(fileCache: CacheInfo?) {
        if (fileCache == null) return
        try {
            val file = cacheFile()
            if (!file.exists()) {
                file.parentFile?.mkdirs()
            }
            val json = JSONObject()
            json.put("fileKey", fileCache.fileKey)
            json.put("etag", fileCache.etag)
            json.put("lastModified", fileCache.lastModified)
            // bufferedWriter truncates the file, so the previous record is replaced, not appended
            // to.
            file.bufferedWriter().use { it.write(json.toString()) }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }
}
