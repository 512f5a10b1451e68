/*
 * One entry's text and stats, such as its score, word count and record count.
 */
package com.ximalaya.ting.kid.domain.model.record

data class RecordItem(
    val recordId: Long,
    val title: String,
    val author: String,
    val hasRecord: Boolean,
    val score: Int,
    val wordCount: Int,
    val recordCount: Int,
    val text: String
)
