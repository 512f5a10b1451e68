/*
 * Serializable album entry listed among hot searches; sourceId and payType default to 0 when
 * omitted.
 */
package com.ximalaya.ting.kid.domain.model.search

import java.io.Serializable

data class HotSearch(    
    val albumCover: String,    
    val albumId: Long,    
    val albumIntro: String,    
    val albumTitle: String,    
    val labelType: Int,    
    val albumType: Int,    
    val sourceId: Long = 0,    
    val payType: Int = 0) : Serializable
