/*
 * Supplies everything a web service needs to know about its target environment: one host per
 * backend, flags for the UAT and production environments, an environment id, the Android Context
 * and the client's device details.
 */
package com.ximalaya.ting.kid.data.web.env;

import android.content.Context;

public interface WebServiceEnv {

    String getPassportHost();

    String getOAuthHost();

    String getXxmHost();

    String getWebHost();

    String getUploadHost();

    String getBaseHost();

    String getXdcsHost();

    String getNonceHost();

    boolean isUatEnv();

    boolean isProductEnv();

    Context getContext();

    ClientInfo getClientInfo();

    int getEnvironmentId();

    String getHybrid();
}
