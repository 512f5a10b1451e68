/*
 * Chooses the one Channel to play from a given set of DataSources.
 */
package com.ximalaya.ting.kid.playerservice.context;

import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.DataSources;

public interface PolicyCenter {
    Channel resolve(DataSources dataSources);
}
