package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.domain.model.column.ReadStat;

/**
 * Reading statistics card: days read, number of works and the card background.
 */
public class ReadStatWrapper implements Convertible<ReadStat> {

    public int days;
    public int worksCount;
    /**
     * Empty default, since ReadStat takes a non-null background url.
     */
    public String bgUrl = "";

    @Override
    public ReadStat convert() {
        return new ReadStat(days, worksCount, bgUrl);
    }
}
