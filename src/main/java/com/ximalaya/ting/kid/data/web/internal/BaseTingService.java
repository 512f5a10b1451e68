/*
 * Base for the network services: it stores the environment, preference cache and URL provider for
 * subclasses, and lets callers cancel requests by marking a token. Its nested ResponseParser turns
 * an OkHttp Response into a domain object. It raises connection, HTTP-status or token-expiry
 * exceptions, and otherwise parses the body with Gson into the wrapper type and hands it to the
 * subclass's transform.
 */
package com.ximalaya.ting.kid.data.web.internal;

import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.android.upload.util.NetworkUtils;
import com.ximalaya.ting.kid.data.web.env.WebServiceEnv;
import com.ximalaya.ting.kid.data.web.internal.request.ResponseHandler;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.domain.exception.PayloadException;
import com.ximalaya.ting.kid.domain.exception.auth.TokenExpiredException;
import com.ximalaya.ting.kid.domain.exception.network.ConnectionException;
import com.ximalaya.ting.kid.domain.exception.network.ResponseException;
import com.ximalaya.ting.kid.domain.service.TingService;

import java.lang.reflect.ParameterizedType;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求服务的base类
 */
public abstract class BaseTingService implements TingService {

    /**
     * Simple name of the concrete subclass, not of this base class.
     */
    protected final String tag = getClass().getSimpleName();

    protected WebServiceEnv env;

    protected WebUrlProvider service;

    protected MMKV cache;

    protected BaseTingService(WebServiceEnv env, MMKV cache) {
        this.env = env;
        this.service = WebUrlProvider.getInstance();
        // The provider is handed this service's environment, so URLs it builds use the hosts of
        // that environment.
        this.service.setEnv(this.env);
        this.cache = cache;
    }

    @Override
    public void cancel(CancelToken token) {
        // A null token is ignored, so callers may cancel before they ever received a token.
        if (null == token) return;
        token.markCancelled();
    }

    /**
     * @param <R> result (doman object)
     * @param <W> wrapped payload
     */
    public static abstract class ResponseParser<R, W> {

        private Response response;

        public ResponseParser(Response response) {
            this.response = response;
        }

        /**
         * 从response中解析出W
         */
        public R parse() throws Throwable {
            // No response at all is reported as ConnectionException when the network is down, and
            // otherwise as ResponseException with status 0 and no message.
            if (response == null) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    throw new ConnectionException();
                } else {
                    throw new ResponseException(0, null);
                }
            }

            if (!response.isSuccessful()) {
                // The body can be read only once, so it is read into a string here and that string
                // is used for both checks below.
                String transformed = response.body().string();
                // Token expiry in the body is checked before the status code, so a 401 whose body
                // carries ret 50 counts as expired rather than as PayloadException.
                if (isTokenExpiredBody(transformed)) {
                    // Subscribers hear of the expiry on the default EventBus, and the caller still
                    // gets the exception.
                    EventBus.getDefault().post(new TokenExpiredException());
                    throw new TokenExpiredException();
                } else if (response.code() == 403 || response.code() == 401) {
                    throw new PayloadException();
                } else {
                    throw new ResponseException(response.code(), extractMessage(transformed));
                }
            } else {
                String body = response.body().string();
                W wrap = ResponseHandler.gson.fromJson(body, getWrapperType());

                if (isTokenExpired(wrap)) {
                    EventBus.getDefault().post(new TokenExpiredException());
                    throw new TokenExpiredException();
                }

                return transform(wrap);
            }
        }

        private String extractMessage(String content) {
            try {
                // optString yields an empty string when the JSON has no "msg" field.
                return new JSONObject(content).optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }

        private boolean isTokenExpiredBody(String body) {
            try {
                // Any parse failure, for example an HTML error page, returns false so the
                // status-code checks decide.
                W wrapper = ResponseHandler.gson.fromJson(body, getWrapperType());
                return isTokenExpired(wrapper);
            } catch (Exception ignore) {

            }
            return false;
        }

        private boolean isTokenExpired(W wrapper) {
            // Only a BaseWrapper whose ret equals 50 counts as expired; any other wrapper type
            // never does.
            return (wrapper instanceof BaseWrapper)
                    && ((BaseWrapper) wrapper).ret == 50;
        }

        // 通过子类声明的第二个泛型参数取得 W 的类型
        protected Class<W> getWrapperType() {
            // For example, new ResponseParser<Album, AlbumWrapper>(response) {} yields
            // AlbumWrapper; a raw or indirect subclass makes this cast fail.
            ParameterizedType parameterizedType = (ParameterizedType) getClass()
                    .getGenericSuperclass();
            return (Class<W>) parameterizedType.getActualTypeArguments()[1];
        }

        /**
         * 将接口对应WrappedObject转为对应对象。
         */
        protected abstract R transform(W wrap) throws Throwable;
    }

}
