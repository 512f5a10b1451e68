/*
 * Turns a home partition reply into a Partition. It sets the row display count and converts each
 * HomePartitionWrapper entry into the domain list.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.recommend;

import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;
import com.ximalaya.ting.kid.domain.model.column.Partition;

import java.util.List;

/**
 * Home partition block: how many entries fit in one row and the entries themselves.
 */
public class PartitionWrapper implements Convertible<Partition> {

    public int singleRowDisplayNum;
    public List<HomePartitionWrapper> homePartitionList;

    @Override
    public Partition convert() {
        Partition partition = new Partition();
        partition.setSingleRowDisplayNum(singleRowDisplayNum);
        // Entries are converted with BaseWrapper.bulkConvert, which decides the result for a null
        // list.
        partition.setHomePartitionList(BaseWrapper.bulkConvert(homePartitionList));
        return partition;
    }
}
