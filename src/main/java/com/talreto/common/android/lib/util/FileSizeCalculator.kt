/*
 * Sums byte sizes recursively: a file gives its length, a directory the total of its children, and
 * anything else gives 0.
 */
package com.talreto.common.android.lib.util

import java.io.File

object FileSizeCalculator {

    fun calculateSize(file: File): Long {
        var pathFileSize = 0L
        if (file.isFile) {
            pathFileSize = file.length()
        } else if (file.isDirectory) {
            // An unreadable directory yields null here and so counts as 0 bytes.
            val list = file.listFiles() ?: emptyArray()
            for (child in list) {
                pathFileSize += calculateSize(child)
            }
        }
        LogUtil.debug(
            "utilFile",
            "-----getPathFileSize " + file.path + " || size " + pathFileSize
        )
        return pathFileSize
    }
}
