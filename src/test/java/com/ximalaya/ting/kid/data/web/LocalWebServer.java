package com.ximalaya.ting.kid.data.web;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.kid.data.web.env.ClientInfo;
import com.ximalaya.ting.kid.data.web.internal.request.WebServiceClient;
import com.ximalaya.ting.kid.env.internal.BaseWebServiceEnv;
import com.ximalaya.ting.kid.service.flow.ApiClient;
import com.ximalaya.ting.kid.service.interceptor.UrlRewriteInterceptor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.service.ServiceManager;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * A JDK server on 127.0.0.1 that the app's web service client reaches: WebUrlProvider keeps the
 * first environment of the process, so the app's own UrlRewriteInterceptor (as NetworkInitTask
 * installs it) points each request at this server; ApiClient and ServiceManager (for the APIs it
 * creates later) get the same client, as NetworkInitTask hands it.
 */
public final class LocalWebServer {

    private LocalWebServer() {
    }

    /** Starts a server on a free port with the handler at the path, and points WebServiceClient at it. */
    public static HttpServer start(Application app, String path, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, handler);
        server.start();
        int port = server.getAddress().getPort();
        OkHttpClient http = new OkHttpClient.Builder().addInterceptor(new UrlRewriteInterceptor().setTransformer(
                url -> HttpUrl.parse(url).newBuilder().scheme("http").host("127.0.0.1").port(port).build().toString()))
                .build();
        String host = "http://127.0.0.1:" + port;
        BaseWebServiceEnv env = new BaseWebServiceEnv(app, host, host, host, host, host,
                host, host, host, host, clientInfo(), 2);
        WebServiceClient.init(http, env);
        ApiClient.INSTANCE.init(http, env);
        ServiceManager.getInstance().setHttpClient(http);
        return server;
    }

    /** Answers the exchange with this status and body. */
    public static void reply(HttpExchange exchange, int status, String body) throws IOException {
        reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers the exchange with this status and these body bytes. */
    public static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A ClientInfo whose device fields answer blank. */
    private static ClientInfo clientInfo() {
        return (ClientInfo) java.lang.reflect.Proxy.newProxyInstance(ClientInfo.class.getClassLoader(),
                new Class<?>[]{ClientInfo.class}, (proxy, method, args) -> method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? (Object) false : "");
    }
}
