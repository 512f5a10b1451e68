/*
 * Identity, name and description of an album that groups record items.
 */
package com.ximalaya.ting.kid.domain.model.record

data class RecordAlbum(    
    val albumId: Long,    
    val name: String,    
    val desc: String)
