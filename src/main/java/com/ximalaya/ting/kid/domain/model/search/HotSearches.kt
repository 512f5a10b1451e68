/*
 * A named, typed group of hot-search album entries, serializable as a whole.
 */
package com.ximalaya.ting.kid.domain.model.search

import java.io.Serializable

data class HotSearches(    
    val list: List<HotSearch>,    
    val type: Int,    
    val hotSearchName: String) : Serializable
