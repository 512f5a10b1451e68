/*
 * Mutable read record in which every field is nullable and starts as null.
 */
package com.ximalaya.ting.kid.domain.model.example

class ExampleReadRecord {
    var author: String? = null
    var no: Int? = null
    var readText: String? = null
    var readTitle: String? = null
    var readType: Int? = null
    var recordId: Long? = null
    var setId: Long? = null
    /**
     * A null gradeType never equals 2, so isEnVoiceTest then returns false.
     */
    var gradeType: Int? = null

    // grade type 2 marks an English voice test
    fun isEnVoiceTest(): Boolean = gradeType == 2
}
