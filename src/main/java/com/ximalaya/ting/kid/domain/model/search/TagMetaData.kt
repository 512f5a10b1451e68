/*
 * Tree node: each tag may hold child tags, and null means there is no child list.
 */
package com.ximalaya.ting.kid.domain.model.search

data class TagMetaData(
    val id: Int,
    val name: String,
    val displayName: String,
    val displayType: Int,
    val metadataValues: List<TagMetaData>?
)
