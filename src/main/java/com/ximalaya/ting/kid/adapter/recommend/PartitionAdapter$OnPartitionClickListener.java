/*
 * Callback receiving the tapped home partition together with its position.
 */
package com.ximalaya.ting.kid.adapter.recommend;

import com.ximalaya.ting.kid.domain.model.column.HomePartition;

public interface PartitionAdapter$OnPartitionClickListener {
        void onPartitionClick(int pos, HomePartition partition);
    }
