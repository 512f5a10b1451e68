/*
 * Holds one environment's service hosts, client info, Android context and numeric environment id,
 * all set once in the constructor and returned unchanged by the getters. The environment checks
 * compare the stored id with fixed values, so a subclass selects its environment purely by the id
 * it passes.
 */
package com.ximalaya.ting.kid.env.internal;

import android.content.Context;

import com.ximalaya.ting.kid.data.web.env.ClientInfo;
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv;

public class BaseWebServiceEnv implements WebServiceEnv {

    private String baseHost;
    private String passportHost;
    private String nonceHost;
    private String xxmHost;
    private String xdcsHost;
    private ClientInfo clientInfo;
    private Context context;
    private int environmentId;
    private String uploadHost;
    private String oauthHost;
    private String hybridHost;
    private String webHost;

    /**
     * The nine String hosts are positional, so swapping two arguments compiles but routes a
     * service to the wrong host; subclasses pass the Host constants in this order.
     */
    public BaseWebServiceEnv(
            Context context,
            String baseHost, String passportHost, String nonceHost, String xxmHost,
            String xdcsHost,
            String uploadHost, String oauthHost, String hybridHost, String webHost,
            ClientInfo clientInfo, int environmentId) {
        this.baseHost = baseHost;
        this.passportHost = passportHost;
        this.nonceHost = nonceHost;
        this.xxmHost = xxmHost;
        this.xdcsHost = xdcsHost;
        this.clientInfo = clientInfo;
        this.context = context;
        this.environmentId = environmentId;
        this.uploadHost = uploadHost;
        this.hybridHost = hybridHost;
        this.webHost = webHost;
        this.oauthHost = oauthHost;
    }

    @Override
    public String getBaseHost() {
        return baseHost;
    }

    @Override
    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public int getEnvironmentId() {
        return environmentId;
    }

    @Override
    public String getHybrid() {
        return hybridHost;
    }

    @Override
    public String getNonceHost() {
        return nonceHost;
    }

    @Override
    public String getOAuthHost() {
        return oauthHost;
    }

    @Override
    public String getPassportHost() {
        return passportHost;
    }

    @Override
    public String getUploadHost() {
        return uploadHost;
    }

    @Override
    public String getWebHost() {
        return webHost;
    }

    @Override
    public String getXdcsHost() {
        return xdcsHost;
    }

    @Override
    public String getXxmHost() {
        return xxmHost;
    }


    @Override
    public boolean isProductEnv() {
        // Host.Product.ENV_ID is 1, so ProductEnv returns true and DevEnv, with id 4, returns
        // false.
        return getEnvironmentId() == Host.Product.ENV_ID;
    }

    @Override
    public boolean isUatEnv() {
        // Compares with the literal 6, which neither ProductEnv (1) nor DevEnv (4) passes, so both
        // of them return false.
        return getEnvironmentId() == 6;
    }

}
