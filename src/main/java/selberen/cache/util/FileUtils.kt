package selberen.cache.util

import com.google.gson.Gson
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.util.zip.ZipInputStream

/**
 * File, zip and JSON helpers of the offline package cache.
 */
object FileUtils {

    private val gson = Gson()

    /**
     * Deletes a file, or a folder with everything in it.
     */
    fun deleteFile(file: File) {
        file.deleteRecursively()
    }

    /**
     * Extracts every entry of the zip at zipPath below targetDir, keeping the entry paths.
     */
    fun unzip(zipPath: String, targetDir: String) {
        val root = File(targetDir).canonicalPath
        ZipInputStream(File(zipPath).inputStream().buffered()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val out = File(targetDir, entry.name)
                val outPath = out.canonicalPath
                if (outPath != root && !outPath.startsWith(root + File.separator)) {
                    throw IOException("Zip entry outside target folder: " + entry.name)
                }
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    FileOutputStream(out).use { zip.copyTo(it) }
                }
                zip.closeEntry()
                entry = zip.nextEntry
            }
        }
    }

    /**
     * The file's bytes as hex digits, two a byte in upper case (a zip starts "504B0304"): the form
     * the package header check compares with the package's hash, which names the package's
     * folder; null if it cannot be read.
     */
    fun readText(file: File): String? {
        return try {
            file.readBytes().joinToString("") { "%02X".format(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun <T> fromJson(json: String, clazz: Class<T>): T? {
        return gson.fromJson(json, clazz)
    }

    fun toJson(any: Any): String? {
        return gson.toJson(any)
    }

    /**
     * The URL's host and path (no query), used as the download file's path below the cache dir.
     */
    fun toPath(url: String): String {
        val u = URL(url)
        return u.host + u.path
    }
}
