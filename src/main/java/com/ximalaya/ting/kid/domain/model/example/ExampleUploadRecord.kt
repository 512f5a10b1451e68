/*
 * Holds a reading upload's metadata: baby, read-set and upload ids, type codes, title, duration,
 * score info and wrong words, all nullable and null by default.
 */
package com.ximalaya.ting.kid.domain.model.example

import com.ximalaya.ting.kid.domain.model.upload.WrongWord

class ExampleUploadRecord {
    var babyId: Long? = null
    var readSetId: Long? = null
    var readSetType: Int? = null
    var readSetRecordId: Long? = null
    var practiceType: Int? = null
    var ugcType: Int? = null
    var readType: Int? = null// 朗读类型
    var uploadId: Long? = null
    var title: String? = null
    var duration: Long? = null
    var scoreInfo: String? = null
    var wrongWord: WrongWord? = null
}
