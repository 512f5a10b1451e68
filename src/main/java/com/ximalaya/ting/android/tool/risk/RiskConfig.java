/*
 * Holds the settings that RiskVerifyManager reads: environment and debug flags, optional HTTP
 * hooks, the device provider and the verification URL. Builder collects the values, and build
 * fills in the URL default before copying everything into a RiskConfig.
 */
package com.ximalaya.ting.android.tool.risk;

import android.text.TextUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RiskConfig {

    //用户的http配置默认为外部的http配置，要覆盖默认的http的参数的话，也可以在这里修改
    public interface HttpConfig {
        //默认外部返回HttpClient
        OkHttpClient createClient();

        //定制请求
        void customizeRequest(Request.Builder requestBuilder);
    }

    /**
     * Required for verification. Its device id plus the current time forms the session id, and its
     * user id is sent as uid unless it is -1. signUrl produces the URL whose cookies the captcha
     * page gets.
     */
    public interface DeviceProvider {
        //设备Id
        String getDeviceId();
        // 用户Id
        long getUserId();

        String signUrl(String url);
    }

    boolean testEnv;
    boolean debugMode;
    HttpConfig httpConfig;
    DeviceProvider deviceProvider;
    // 验证码url
    String captchaUrl;

    public RiskConfig(Builder builder) {
        testEnv = builder.production;
        debugMode = builder.debugMode;
        httpConfig=builder.httpConfig;
        captchaUrl=builder.captchaUrl;
        deviceProvider=builder.deviceProvider;
    }

    public static final class Builder {
        boolean production = true;//默认值线上,true表示线上，false表示测试环境
        boolean debugMode = false;
        HttpConfig httpConfig;
        DeviceProvider deviceProvider;
        // 验证码url
        String captchaUrl;

        public Builder setProduction(boolean production) {
            this.production = production;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder setHttpConfig(HttpConfig httpConfig) {
            this.httpConfig = httpConfig;
            return this;
        }

        public Builder setDeviceProvider(DeviceProvider deviceProvider) {
            this.deviceProvider = deviceProvider;
            return this;
        }

        public RiskConfig build() {
            // Builder has no captchaUrl setter, so unless package code assigns the field, build
            // picks the production or the test endpoint from the production flag.
            if(TextUtils.isEmpty(captchaUrl)){
                captchaUrl=production?"https://mobile.vendor.example/captcha-web/check/slide/get":"https://ops.test.vendor.example/captcha-web/check/slide/get";
            }
            RiskConfig config = new RiskConfig(this);
            return config;
        }

    }
}
