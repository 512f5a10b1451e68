/*
 * Builds one OkHttpClient and shares it with WebServiceClient, XPlayerAdapter, ServiceManager and
 * ApiClient, together with the web-service environment from EnvManager. The client gets a disk
 * cache, fixed timeouts, an optional hostname verifier, TLS 1.2 support, and an interceptor chain
 * that depends on the process and the channel. run also pushes the user id and HTTP params into
 * BaseParamsProvider and HttpManager.
 */
package com.ximalaya.ting.kid.service.startup;

import android.app.Application;

import com.jaltalor.platform.utils.BaseParamsProvider;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.clientenv.EnvManager;
import com.ximalaya.ting.kid.common.TrackRecordRetryInterceptor;
import com.ximalaya.ting.kid.baseutils.ProcessUtils;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.service.flow.ApiClient;
import com.ximalaya.ting.kid.service.interceptor.CacheControlInterceptor;
import com.ximalaya.ting.kid.service.interceptor.HeaderInterceptor;
import com.ximalaya.ting.kid.service.interceptor.PrivacyCheckInterceptor;
import com.ximalaya.ting.kid.service.interceptor.UrlRewriteInterceptor;
import com.ximalaya.ting.kid.service.interceptor.UrlTransformerChain;
import com.ximalaya.ting.kid.tls.Tls12SocketFactory;
import com.ximalaya.ting.kid.tls.trust.TlsSecurityHelper;
import com.ximalaya.ting.kid.util.HttpLoggingInterceptor;
import com.ximalaya.ting.kid.util.taskdispatcher.task.AppTask;
import com.ximalaya.ting.kid.xmplayeradapter.XPlayerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;

import app.base.http.HttpManager;
import app.http.config.HttpClientFactory;
import app.service.ServiceManager;
import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class NetworkInitTask extends AppTask {

    @Override
    public List<Class<? extends AppTask>> dependsOn() {
        List<Class<? extends AppTask>> dependTasks = new ArrayList<>();
        dependTasks.add(EncryptTask.class);
        dependTasks.add(WebInitTask.class);
        dependTasks.add(ConfigInitTask.class);
        dependTasks.add(NetworkMonitorTask.class);
        return dependTasks;
    }

    @Override
    public boolean onlyInMainProcess() {
        return false;
    }

    @Override
    public void run() {

        Application application = TingApplication.getAppContext();
        WebServiceEnv env = EnvManager.getInstance(application).getWebServiceEnv();

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .cache(new Cache(application.getCacheDir(), 5 * 1024 * 1024));
        // Connect, read and write each time out after 10 seconds.
        clientBuilder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS);
        HostnameVerifier hostnameVerifier = TlsSecurityHelper.createHostnameVerifier();
        // A null verifier keeps OkHttp's default hostname verification.
        if (hostnameVerifier != null) {
            clientBuilder.hostnameVerifier(hostnameVerifier);
        }

        // 日志上传拦截器处理（仅当在播放进程才做该逻辑）
        if (ProcessUtils.isPlayerProcess(application)) {
            // Retry interceptor built with argument 3. It is added only in the player process,
            // where it becomes the first application interceptor.
            clientBuilder.addInterceptor(new TrackRecordRetryInterceptor(3));
        }
        // 支持tls 1.2
        Tls12SocketFactory.enableTls12OnPreLollipop(clientBuilder);

        HeaderInterceptor headerInterceptor = new HeaderInterceptor();
        // Application interceptors run in the order they are added: retry (player process),
        // header, privacy check (main process), logging (dev), the factory params interceptors,
        // and URL rewrite last.
        clientBuilder.addInterceptor(headerInterceptor);
        // The rewrite interceptor is created here but added only in the final builder call. It
        // therefore runs inside all other application interceptors and sees the request as they
        // changed it.
        UrlRewriteInterceptor urlRewriteInterceptor = new UrlRewriteInterceptor();
        urlRewriteInterceptor.setTransformer(new UrlTransformerChain());

        // interceptors
        if (ProcessUtils.isMainProcess(application)) {
            PrivacyCheckInterceptor privacyCheckInterceptor = new PrivacyCheckInterceptor();
            clientBuilder.addInterceptor(privacyCheckInterceptor);
        }

        // 增加 log日志拦截器
        if (TingApplication.getInstance().getConfigService().isModeTimeValid() && "dev".equals(BaseParamsProvider.getChannel())) {
            // Full body logging is added only when the config service reports a valid mode time
            // and the channel is dev.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(logging);
        }
        //增加请求参数拦截器
        for (okhttp3.Interceptor interceptor : HttpClientFactory.getParamsInterceptors()) {
            clientBuilder.addInterceptor(interceptor);
        }
        //增加网络拦截
        for (okhttp3.Interceptor interceptor : HttpClientFactory.getNetworkInterceptors()) {
            // The factory network interceptors come before CacheControlInterceptor, which is added
            // last.
            clientBuilder.addNetworkInterceptor(interceptor);
        }
        OkHttpClient okHttpClient = clientBuilder
                .addNetworkInterceptor(new CacheControlInterceptor())
                .addInterceptor(urlRewriteInterceptor)
                .build();
        // All four consumers below receive this same client instance, so its cache, timeouts and
        // interceptors apply to each of them.
        WebServiceClient.init(okHttpClient, env);
        XPlayerAdapter.setOkHttpClient(okHttpClient);
        BaseParamsProvider.setUserId(getUserId());
        HttpManager.INSTANCE.setOKHttpConfig(new BaseParamsProvider.HttpParams(application));
        ServiceManager.getInstance().setHttpClient(okHttpClient);
        ApiClient.INSTANCE.init(okHttpClient, env);
    }

    /**
     * Returns the logged-in account's id as a decimal string, or an empty string when no one is
     * logged in.
     */
    private String getUserId() {
        AccountManager accountManager = AccountManager.getInstance();
        if (accountManager.isLoggedIn()) {
            return String.valueOf(accountManager.getAccount().getId());
        }
        return "";
    }
}
