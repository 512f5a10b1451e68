/*
 * Groups three lists of tag metadata, each entry possibly holding nested values.
 */
package com.ximalaya.ting.kid.domain.model.search

data class TagDetail(
    val kidMetadatas: List<TagMetaData>,
    val studyMetadatas: List<TagMetaData>,
    val albumTypes: List<TagMetaData>
)
