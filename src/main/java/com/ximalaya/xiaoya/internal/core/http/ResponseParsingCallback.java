/*
 * Converts a raw OkHttp Response into the caller's type T for the post path. The body is read as a
 * string and decoded as an XYOsBean envelope. Its response data is then decoded again as T, where
 * T is the first type argument of the nearest generic superclass of the caller's callback class.
 * Every failure, including an empty body, missing data, a parse error or an undeterminable T,
 * yields null.
 */
package com.ximalaya.xiaoya.internal.core.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.xiaoya.internal.core.http.callback.BaseCallback;
import com.ximalaya.xiaoya.internal.core.http.callback.TransformCallback;
import com.ximalaya.xiaoya.internal.core.http.response.XYOsBean;
import com.ximalaya.xiaoya.internal.core.util.JsonUtils;

import java.lang.reflect.ParameterizedType;

import okhttp3.Response;

final class ResponseParsingCallback<T> extends TransformCallback<Response, T> {

    final Class responseType;

    ResponseParsingCallback(BaseCallback<T> callback, Class responseClass) {
        super(callback);
        this.responseType = responseClass;
    }

    private T parseResponse(Response response) {
        String body = "";
        try {
            // An OkHttp body can be read only once; this read works because wrapCallback reads the
            // body only for non-200 responses.
            body = response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(body)) {
            try {
                // 检查泛型的类型
                Class cls = responseType;
                ParameterizedType parameterizedType;

                // 沿继承链向上查找第一个带泛型参数的父类
                while (true) {
                    // Example: for class MyCallback extends BaseCallback<UserInfo>, the first
                    // check matches and T is UserInfo; a subclass of MyCallback finds it one level
                    // up. Reaching the top with no match throws, and the catch below turns that
                    // into null.
                    if (cls.getGenericSuperclass() instanceof ParameterizedType) {
                        parameterizedType = (ParameterizedType)cls.getGenericSuperclass();
                        break;
                    }
                    cls = cls.getSuperclass();
                    if (null == cls) {
                        parameterizedType = null;
                        break;
                    }
                }

                if (null == parameterizedType) {
                    throw new IllegalStateException("OkHttpWrapper.parseResponse()：无法获取泛型T");
                }

                Gson gson = JsonUtils.JsonHolder.getGson();

                XYOsBean resp = gson.fromJson(body, XYOsBean.class);
                if (resp.getResponse() == null || resp.getResponse().getData() == null) {
                    return null;
                }

                // The data is serialized back to JSON so it can be decoded against T, which the
                // envelope parse did not know. Passing a Type rather than a Class lets T itself be
                // generic, such as List<Item>.
                String jsonData = gson.toJson(resp.getResponse().getData());

                return gson.<T>fromJson(jsonData, parameterizedType.getActualTypeArguments()[0]);

            } catch (Exception e) {
                return null;
            }
        }

        return null;
    }

    @Override
    protected T convert(Response data) {
        return parseResponse(data);
    }

    @Override
    public void onFail(int code, String msg) {
        super.onFail(code, msg);
    }
}
