/*
 * Groups the home partition entries with the number shown in a single row. Both are plain mutable
 * fields, and nothing checks the list size against the row count.
 */
package com.ximalaya.ting.kid.domain.model.column;

import java.util.List;

public class Partition {

    /**
     * 单独一行可展示个数
     */
    private int singleRowDisplayNum;
    /**
     * Stored as passed; a null list is kept and returned as is.
     */
    private List<HomePartition> homePartitionList;

    public List<HomePartition> getHomePartitionList() {
        return homePartitionList;
    }

    public int getSingleRowDisplayNum() {
        return singleRowDisplayNum;
    }

    public void setHomePartitionList(List<HomePartition> homePartitionList) {
        this.homePartitionList = homePartitionList;
    }

    public void setSingleRowDisplayNum(int singleRowDisplayNum) {
        this.singleRowDisplayNum = singleRowDisplayNum;
    }
}
