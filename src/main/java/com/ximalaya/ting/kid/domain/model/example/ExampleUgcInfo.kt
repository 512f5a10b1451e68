/*
 * A mutable holder whose properties all start as null, so readers must handle any field being
 * unset. scoreInfo comes from the upload model.
 */
package com.ximalaya.ting.kid.domain.model.example

import com.ximalaya.ting.kid.domain.model.upload.ScoreInfo

class ExampleUgcInfo {
    var recordId: Long? = null
    var readTitle: String? = null
    var readType: Int? = null
    var practiceType: Int? = null
    var scoreInfo: ScoreInfo? = null
    var wrongWord: List<Int>? = null
    var duration: Long? = null
}
