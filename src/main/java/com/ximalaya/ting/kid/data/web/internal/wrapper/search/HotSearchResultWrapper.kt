/*
 * Turns a payload of hot-search groups into domain HotSearches objects, one per group and in the
 * same order. Each result carries its group's type and name, plus its entries converted through
 * bulkConvert and HotSearchWrapper.convert.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.search

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible
import com.ximalaya.ting.kid.domain.model.search.HotSearches

internal class HotSearchResultWrapper : BaseWrapper<List<HotSearchResultWrapper.Data>>(),
    Convertible<List<HotSearches>> {

    /**
     * Builds a new mutable list on every call, so an empty payload list gives an empty result.
     */
    override fun convert(): List<HotSearches> {
        return mutableListOf<HotSearches>().apply {
            data.forEach {
                add(
                    HotSearches(
                        list = bulkConvert(it.hotSearchList),
                        type = it.type,
                        hotSearchName = it.hotSearchName
                    )
                )
            }
        }
    }

    class Data(
        var hotSearchList: List<HotSearchWrapper>,
        var type: Int,
        val hotSearchName: String
    )
}
