/*
 * Declares the four dependencies that an implementer supplies: a ServiceLocator, a PlayerLogger, a
 * DataSourceTransformer and an OkHttpClient.
 */
package com.ximalaya.ting.kid.xmplayeradapter;

import com.ximalaya.ting.kid.domain.service.ServiceLocator;
import com.ximalaya.ting.kid.playerservice.context.DataSourceTransformer;
import com.ximalaya.ting.kid.playerservice.context.PlayerLogger;

import okhttp3.OkHttpClient;

public interface PlayerAdapterContextProvider {
    ServiceLocator provideServiceManager();
    PlayerLogger providePlayerLogger();
    DataSourceTransformer provideDataSourceTransformer();
    OkHttpClient provideOkHttpClient();
}
