/*
 * Upload form of an ExampleUnitItem: it copies the ids and type, keeps the source id as itemId,
 * and adds answer, play time, practice type and read record.
 */
package com.ximalaya.ting.kid.domain.model.example

/**
 * 上传对应 [ExampleUnitItem]
 */
class ExampleUploadUnitItem(
        item: ExampleUnitItem
) : ExampleUnitItem() {
    /**
     * Declared above init so this null initializer runs first; if declared below, it would
     * overwrite the copied id.
     */
    var itemId: Long? = null

    init {
        this.albumId = item.albumId
        this.subjectId = item.subjectId
        this.unitId = item.unitId
        this.instructionId = item.instructionId
        this.type = item.type
        // The source id goes here, and the inherited id stays 0.
        this.itemId = item.id
    }

    var answer: String? = null

    var playTime: Long? = null

    var practiceType: Int? = null

    var readRecord: ExampleUploadRecord? = null

    override fun toString(): String {
        return "ExampleUploadUnitItem(answer=$answer, itemId=$itemId)"
    }
}
