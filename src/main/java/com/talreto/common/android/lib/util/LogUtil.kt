/*
 * Writes messages to android.util.Log by joining any number of values with " || " and splitting
 * the output into pieces of at most 3400 characters. Text starting with { or [ is first parsed as
 * JSON, pretty-printed, and then split at comma boundaries. Anything else, or JSON that fails to
 * parse, is split into numbered fixed-size parts. debug output depends on
 * LibInitializer.isDebugMode.
 */
package com.talreto.common.android.lib.util

import com.talreto.common.android.lib.LibInitializer
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser

object LogUtil {
    private val gson = GsonBuilder().setPrettyPrinting().create()

    /**
     * 按 log 等级输出
     *
     * @param logLevel      log等级
     * @param tag           log标签
     * @param stringObjects 输入log:string
     */
    private fun printLog(logLevel: Int, tag: String, stringObjects: String) {
        // Any level other than the five listed prints nothing.
        when (logLevel) {
            android.util.Log.VERBOSE -> android.util.Log.v(tag, stringObjects)
            android.util.Log.DEBUG -> android.util.Log.d(tag, stringObjects)
            android.util.Log.INFO -> android.util.Log.i(tag, stringObjects)
            android.util.Log.WARN -> android.util.Log.w(tag, stringObjects)
            android.util.Log.ERROR -> android.util.Log.e(tag, stringObjects)
        }
    }

    /**
     * 长log拆分输出
     *
     * @param logLevel      log等级
     * @param tag           log标签
     * @param stringObjects 输入log:string
     */
    private fun printLongLog(logLevel: Int, tag: String, stringObjects: String) {
        // Each pass prints from i up to and including the first comma within the next 3400
        // characters, then resumes right after that comma; a window with no comma is printed
        // whole. For example, in a 5000-character text whose first comma is at index 9, the first
        // line is characters 0–9 and the next pass starts at 10.
        if (stringObjects.length > LogJsonPartCharLength) {
            var i = 0
            while (i < stringObjects.length) {
                // The comparison is strict, so when 3400 or fewer characters remain they are
                // printed as the final piece, and adding 3400 to i ends the loop.
                if (i + LogJsonPartCharLength < stringObjects.length) {
                    val tempStringLog = stringObjects.substring(i, i + LogJsonPartCharLength)
                    if (tempStringLog.indexOf(",") + 1 != 0) {
                        val colorStringBufferPosition = tempStringLog.indexOf(",") + 1
                        printLog(
                                logLevel,
                                tag,
                                stringObjects.substring(i, i + colorStringBufferPosition)
                        )
                        i += colorStringBufferPosition
                        continue
                    } else {
                        printLog(logLevel, tag, stringObjects.substring(i, i + LogJsonPartCharLength))
                    }
                } else {
                    printLog(
                            logLevel,
                            tag,
                            stringObjects.substring(i, stringObjects.length)
                    )
                }
                i += LogJsonPartCharLength
            }
        } else {
            printLog(logLevel, tag, stringObjects)
        }
    }

    /**
     * 长log拆分输出
     *
     * @param logLevel      log等级
     * @param tag           log标签
     * @param stringObjects 输入log:string
     */
    private fun printMultiPartLog(logLevel: Int, tag: String, stringObjects: String) {
        // Cuts are fixed, and each piece carries the part number i / 3400. For example, 8000
        // characters print as parts 0, 1 and 2 of 3400, 3400 and 1200 characters.
        if (stringObjects.length > LogJsonPartCharLength) {
            var i = 0
            while (i < stringObjects.length) {
                if (i + LogJsonPartCharLength < stringObjects.length) {
                    printLog(
                            logLevel,
                            tag,
                            "multiPartLog-----" + i / LogJsonPartCharLength + "  " +
                                    stringObjects.substring(
                                            i,
                                            i + LogJsonPartCharLength
                                    )
                    )
                } else {
                    printLog(
                            logLevel,
                            tag,
                            "multiPartLog-----" + i / LogJsonPartCharLength + "  " +
                                    stringObjects.substring(
                                            i,
                                            stringObjects.length
                                    )
                    )
                }
                i += LogJsonPartCharLength
            }
        } else {
            printLog(logLevel, tag, stringObjects)
        }
    }

    /**
     * 长log拆分输出
     *
     * @param logLevel      log等级
     * @param tag           log标签
     * @param stringObjects object数组
     */
    private fun printObjects(
            logLevel: Int,
            tag: String,
            vararg stringObjects: Any?
    ) {
        val objects = StringBuffer("")
        var i = 0
        val lengh = stringObjects.size - 1
        while (i <= lengh) {
            // StringBuffer.append writes null values as "null", and the separator goes only
            // between values. An empty vararg gives an empty string, which is passed to printLog
            // as an empty message.
            objects.append(stringObjects[i])
            if (i < stringObjects.size - 1) objects.append(
                    " || "
            )
            i++
        }
        val stringArray = objects.toString()
        // Only the first character decides whether JSON formatting is tried.
        if (stringArray.startsWith("{") ||
                stringArray.startsWith("[")
        ) { // JSON 格式化输出
            try {
                // On a parse failure the text falls back to numbered plain parts, so non-JSON text
                // that starts with a bracket is still logged.
                val obj = JsonParser().parse(stringArray)
                printLongLog(logLevel, tag, gson.toJson(obj))
            } catch (e: Exception) { //this json can't be prettied.
                printMultiPartLog(logLevel, tag, stringArray)
            }
        } else {
            printMultiPartLog(logLevel, tag, stringArray)
        }
    }

    /**
     * Debug level tag can be changed
     *
     * @param tag      log TAG propose be class name
     * @param logStuff message that want to log
     */
    fun debug(tag: String, vararg logStuff: Any?) {
        // Debug output needs debug mode on, while error() always prints.
        val dev = LibInitializer.isDebugMode
        if (dev) {
            printObjects(android.util.Log.DEBUG, tag, *logStuff)
        }
    }

    fun error(tag: String, vararg logStuff: Any?) {
        printObjects(android.util.Log.ERROR, tag, *logStuff)
    }

    /**
     * Piece size used by both splitting methods.
     */
    private const val LogJsonPartCharLength = 3400
}
