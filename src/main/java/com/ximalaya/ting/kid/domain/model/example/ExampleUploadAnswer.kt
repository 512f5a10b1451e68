/*
 * Carries one answer for upload, built either from a type alone or from an ExampleChoice's sort
 * index, correctness and selection.
 */
package com.ximalaya.ting.kid.domain.model.example

class ExampleUploadAnswer(type: Int) {

    var type: Int? = type

    /**
     * The property initializers below run before this body, so the copied values stay in place.
     */
    constructor(type: Int, choice: ExampleChoice) : this(type) {
        this.sortIndex = choice.sortIndex
        this.right = choice.right
        this.choose = choice.selection
    }

    var sortIndex: Int = 0

    var right: Boolean = false

    var choose: String? = null

    var questionReadRecordId: Long? = null

    var exerciseId: Long? = null

    var userReadUploadId: Long? = null

    var text: String? = null

    /**
     * The JVM field is marked transient, so serializers that honor it skip this local path.
     */
    @Transient
    var path: String? = null

    var score: Int? = null

    var duration: Long? = null

}
