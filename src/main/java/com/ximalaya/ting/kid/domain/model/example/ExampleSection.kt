/*
 * Models one section of an example album with its reading result, progress and access flags. It
 * can turn itself into an ExampleUnitItem that carries only its ids and type. Its nested
 * read-record class parses an overall score out of a JSON string on first access and caches the
 * result.
 */
package com.ximalaya.ting.kid.domain.model.example

import org.json.JSONObject

data class ExampleSection(
    val id: Long,
    val albumId: Long,
    val unitId: Long,
    val instructionId: Long,
    val subjectId: Long,
    val title: String,
    val coverPath: String?,
    val type: Int,
    var stars: Int,
    var hasRead: Boolean,
    var ugcInfo: ExampleReadUgcInfo?,
    var isTryOut: Boolean,
    var finishStatus: Int,
    var isAuthorized: Boolean,
    var backgroundInt: Int
) {

    val isAccess: Boolean
        get() {
            // Either flag is enough, so a try-out section is open even when isAuthorized is false.
            return isTryOut || isAuthorized
        }

    /**
     * Both DONE (1) and DOING (2) count as progress; only UNDO (0) returns false.
     */
    fun isProgress(): Boolean = finishStatus != FINISH_STATUS_UNDO

    fun convert2ExampleUnitItem(): ExampleUnitItem {
        // Title, cover, stars, read and status fields are not copied, only ids and type.
        val item = ExampleUnitItem()
        item.id = id
        item.albumId = albumId
        item.subjectId = subjectId
        item.unitId = unitId
        item.instructionId = instructionId
        item.type = type
        return item
    }

    companion object {

        const val TYPE_AUDIO = 1
        const val TYPE_VIDEO = 2
        const val TYPE_QUESTION = 3
        const val TYPE_READING = 4
        const val TYPE_PHOTO=5


        const val FINISH_STATUS_UNDO = 0
        const val FINISH_STATUS_DONE = 1
        const val FINISH_STATUS_DOING = 2

    }


    data class ExampleReadUgcInfo(
        val recordId: Long,
        val readType: Int,
        val scoreInfo: String?,
        val wrongWord: String?,
        val readTitle: String?,
        val duration: Long,
        var _overall: Int,

        ) {
        /**
         * Set on the first read of overall so that scoreInfo is parsed at most once.
         */
        var parsedJson: Boolean = false
        val overall: Int
            get() {
                return if (parsedJson) {
                    _overall
                } else {
                    parsedJson = true
                    // Stays -1 when the "overall" key is absent or when building the JSONObject
                    // throws, and that -1 is cached like a real score.
                    var result = -1
                    try {
                        val jsonObject = JSONObject(scoreInfo)
                        result = jsonObject.optInt("overall", -1)

                    } catch (e: Exception) {
                        //ignore
                    }
                    _overall = result
                    result
                }

            }


    }


}
