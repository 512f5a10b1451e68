/*
 * Turns OkHttp callbacks into TingService.Callback events, so each finished call ends in onCancel,
 * onError or the subclass's handleResult. onResponse and onFailure both lock the CallCanceller
 * given through setCallImpl and check first whether it was cancelled. A failed HTTP status is read
 * as text and checked for the login-expired wrapper, an auth code or a generic error; a successful
 * body is parsed by Gson into the wrapper type W taken from the subclass's generic parameters.
 * Login expiry is also posted on the EventBus, and one response path can record userActiveTime, a
 * static value WebServiceClient puts in the cookie.
 */
package com.ximalaya.ting.kid.data.web.internal.request;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.domain.exception.DomainException;
import com.ximalaya.ting.kid.domain.exception.PayloadException;
import com.ximalaya.ting.kid.domain.exception.quota.QuotaException;
import com.ximalaya.ting.kid.domain.exception.network.ConnectionException;
import com.ximalaya.ting.kid.domain.exception.network.ResponseException;
import com.ximalaya.ting.kid.domain.service.TingService;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must be declared with concrete type arguments, because getWrapperClass reads W from
 * them.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class ResponseHandler<T, W> extends CallTrackingCallback implements Callback {

    public static final String tag = "d";
    public static final Gson gson = new Gson();
    private TingService.Callback<T> callback;
    // Holds a numeric day value; zero means unset, and WebServiceClient adds the userActiveTime
    // cookie only when it is nonzero.
    public static long userActiveTime = 0;
    // Once initUserActiveDate runs this stays true, and updateUserActiveTime stops taking the
    // value from server cookies.
    private static boolean dateInitialized = false;

    public ResponseHandler(TingService.Callback<T> callback) {
        super();
        this.callback = callback;
    }

    // Returns the "msg" field of a JSON error body; a missing field or a body that is not a JSON
    // object gives an empty string.
    private String parseMessage(String errorBody) {
        String msg = "";
        try {
            msg = new JSONObject(errorBody).optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    private boolean isLoginExpired(W w) {
        // Only BaseWrapper responses can signal expiry; ret equal to 50 is the expired case, and
        // any other type or value, null included, gives false.
        if (w instanceof BaseWrapper) {
            return ((BaseWrapper) w).ret == 50;
        }
        return false;
    }

    // Reuses the wrapper type to parse an error body; any parse failure, such as HTML or plain
    // text, counts as not expired.
    private boolean isLoginExpiredBody(String errorBody) {
        try {
            W response = gson.fromJson(errorBody, getWrapperClass());
            return isLoginExpired(response);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Shares the lock with onResponse, so the two never interleave. When callImpl.isCancelled() is
        // true the failure is reported as a cancel, not an error.
        synchronized (callImpl) {
            if (callImpl.isCancelled()) {
                if (callback != null) {
                    callback.onCancel();
                }
            } else {
                if (callback != null) {
                    // Logging happens only when a callback is present, so a failure with no
                    // listener is not logged.
                    logCallFailure(call, e);
                    callback.onError(new ConnectionException(e));
                }
            }
        }
    }

    public static void logFailure(String url, IOException e) {
        // Errors from the logger are caught, so a logging fault is printed rather than thrown into
        // the OkHttp callback thread.
        try {
            XmLogger.log(XmLogger.Builder.buildLog("TingKid", "TingKid")
                    .put("logType", "network")
                    .put("method", "onFailure")
                    .put("msg", url + ":" + e));
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    public static void logErrorMessage(String url, String errorBody) {
        try {
            XmLogger.log(XmLogger.Builder.buildLog("TingKid", "TingKid")
                    .put("logType", "network")
                    .put("method", "onFailure")
                    .put("msg", url + ":" + errorBody));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void logCallFailure(Call call, IOException e) {
        // Building the URL text is inside the try as well, so any exception there is printed
        // instead of thrown.
        try {
            logFailure(call.request().url().toString(), e);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
    }

    public static void logCallError(Call call, String errorBody) {
        try {
            logErrorMessage(call.request().url().toString(), errorBody);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Stores the current date, formatted as year, month and day digits, as a long and marks it as
    // set, so server cookies no longer replace it.
    public static void initUserActiveDate() {
        dateInitialized = true;
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
        userActiveTime = Long.valueOf(date);
    }
    // Takes userActiveTime from a Set-Cookie named userActiveTime, but only on the
    // queryNewAgeGroupList path and only while initUserActiveDate has not run; other paths are
    // just logged. A non-numeric cookie value throws NumberFormatException, which is caught and
    // logged, leaving the old value in place.
    private void updateUserActiveTime(Response response) {
        try {
            HttpUrl httpUrl = response.request().url();
            String encodedPath = httpUrl.encodedPath();
            if (!encodedPath.equals("/mobile/album/ageCategory/queryNewAgeGroupList")) {
                Logger2.log(tag, "path:" + encodedPath);
                return;
            }

            if (dateInitialized) {
                return;
            }

            // Cookie.parseAll reads the Set-Cookie headers against the request URL; the first
            // cookie with the matching name wins.
            List<Cookie> cookies = Cookie.parseAll(httpUrl, response.headers());
            if (cookies == null) {
                return;
            }
            for (Cookie cookie : cookies) {
                if (cookie.name().equals("userActiveTime")) {
                    userActiveTime = Long.valueOf(cookie.value());
                    return;
                }
            }
        } catch (Exception e) {
            Logger2.d(tag, e);
        }
    }

    // Resolves W from the type arguments of the concrete subclass
    @SuppressWarnings("unchecked")
    protected Class<W> getWrapperClass() {
        // Index 1 is W in ResponseHandler<T, W>; the cast needs the direct superclass to be
        // parameterized, so a subclass that extends another subclass without type arguments gets a
        // ClassCastException.
        return (Class<W>) ((ParameterizedType) getClass()
                .getGenericSuperclass()).getActualTypeArguments()[1];
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        synchronized (callImpl) {
            // When callImpl.isCancelled() is true, any response goes to onCancel and the body is never
            // read.
            if (callImpl.isCancelled()) {
                // The body is closed to release the connection, since nothing reads it on this
                // path.
                response.body().close();
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
            /**
             * http 200~299 算作 not error
             */
            if (!response.isSuccessful()) {
                // string() reads and closes the body, so it is read once here and reused for the
                // expiry check, the log and the message.
                String errorBody = response.body().string();
                /**
                 * 返回的结果可能是登录失效，抛出QuotaException
                 */
                if (isLoginExpiredBody(errorBody)) {
                    if (callback != null) {
                        callback.onError(new QuotaException());
                    }
                    // A separate QuotaException goes to the EventBus, so subscribers hear of the
                    // expiry even when callback is null.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new QuotaException());
                    return;
                }
                logCallError(call, errorBody);
                /**
                 * 权限验证不通过
                 */
                if (response.code() == 403 || response.code() == 401) {
                    if (callback != null) {
                        callback.onError(new PayloadException());
                    }
                    return;
                }
                if (callback != null) {
                    // Example: a 500 whose body is {"msg":"busy"} reaches the callback as
                    // ResponseException(500, "busy").
                    callback.onError(new ResponseException(response.code(), parseMessage(errorBody)));
                }
                return;
            }
            String responseBody = null;
            try {
                // Runs before the body is read and uses only the URL and headers.
                updateUserActiveTime(response);
                responseBody = response.body().string();
                // A body of JSON null makes Gson return null, which isLoginExpired treats as not
                // expired and passes on to handleResult.
                W w = gson.fromJson(responseBody, getWrapperClass());
                if (isLoginExpired(w)) {
                    if (callback != null) {
                        callback.onError(new QuotaException());
                    }
                    org.greenrobot.eventbus.EventBus.getDefault().post(new QuotaException());
                } else {
                    handleResult(w, callback);
                }
            } catch (Exception e) {
                // Any exception from reading, parsing or handleResult itself ends here as a
                // DomainException; if reading failed, responseBody is still null and that null is
                // what gets logged.
                logCallError(call, responseBody);
                Logger2.d(tag, e);
                if (callback != null) {
                    callback.onError(new DomainException(e));
                }
            }
        }
    }

    // Called with the parsed wrapper while the canceller's lock is held; implementations decide
    // how success or a non-expiry ret reaches callback, which may be null.
    protected abstract void handleResult(W wrapper, TingService.Callback<T> callback);

}
