/*
 * Turns the response list into a FrequentlyPlayings model by converting each entry in order; a
 * null data list gives an empty model list.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.column.FrequentlyPlayings;

import java.util.List;

/**
 * The most listened albums, in server order.
 */
public class FrequentlyPlayingsWrapper extends BaseWrapper<List<FrequentlyPlayingWrapper>> implements Convertible<FrequentlyPlayings> {

    @Override
    public FrequentlyPlayings convert() {
        return new FrequentlyPlayings(bulkConvert(data));
    }
}
