/*
 * Static helpers that turn a URL plus a map, string, object or byte array into an OkHttp
 * Request.Builder or a URL string. Query strings come from toQueryString, JSON bodies from a
 * shared Gson, and form bodies from FormBody. Each returned builder has its URL and, for posts and
 * puts, its body set, but no headers; WebServiceClient adds Cookie and User-Agent before the call
 * is made.
 */
package com.ximalaya.ting.kid.data.web.internal.request;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.Map;
import java.util.TreeMap;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpRequests {

    private static final Gson gson = new Gson();
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * Joins with "&" rather than "?", so the URL is expected to carry a query already; null or
     * empty params return the URL unchanged.
     */
    public static String appendQueryParams(String url, Map<String, Object> params) {
        if (params != null && !params.isEmpty()) {
            url += "&" + toQueryString(params);
        }
        return url;
    }

    /**
     * Adds "?" and the sorted query, e.g. ("/a", {y=2, x=1}) gives "/a?x=1&y=2"; values are
     * appended through toString and are not URL-encoded.
     */
    public static Request.Builder getRequestBuilder(String url, Map<String, Object> params) {
        String finalUrl = url;
        if (params != null && !params.isEmpty()) {
            finalUrl += "?" + toQueryString(params);
        }
        return new Request.Builder().url(finalUrl);
    }

    public static Request.Builder postObject(String url, Object object) {
        return new Request.Builder().url(url).post(RequestBody.create(jsonMediaType, gson.toJson(object)));
    }

    public static Request.Builder postJson(String url, String json) {
        return postString(url, json, false);
    }

    public static Request.Builder postString(String url, String string, boolean isForm) {
        return new Request.Builder().url(url).post(RequestBody.create(isForm ? formMediaType : jsonMediaType, string));
    }

    /**
     * A null map still posts a JSON-typed body, just an empty one, while an empty map serializes
     * to "{}".
     */
    public static Request.Builder postMap(String url, Map<String, Object> params) {
        Request.Builder builder = new Request.Builder().url(url);
        if (params != null) {
            String json = toJson(params);
            builder.post(RequestBody.create(jsonMediaType, json));
        } else {
            builder.post(RequestBody.create(jsonMediaType, ""));
        }
        return builder;
    }

    /**
     * Entries whose value is null or empty are dropped, so such keys are never sent; a null map
     * posts an empty form.
     */
    public static Request.Builder postForm(String url, Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!TextUtils.isEmpty(entry.getValue())) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return new Request.Builder().url(url).post(builder.build());
    }

    public static Request.Builder postBytes(String url, byte[] bytes, String contentType) {
        return new Request.Builder().url(url).post(RequestBody.create(MediaType.parse(contentType), bytes));
    }

    public static Request.Builder putJson(String url, String json) {
        return new Request.Builder().url(url).put(RequestBody.create(jsonMediaType, json));
    }

    /**
     * Filters entries exactly like postForm but sends the form as a PUT.
     */
    public static Request.Builder putForm(String url, Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!TextUtils.isEmpty(entry.getValue())) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return new Request.Builder().url(url).put(builder.build());
    }

    /**
     * Builds the same URL string that getRequestBuilder hands to OkHttp.
     */
    public static String buildUrlWithQuery(String url, Map<String, Object> params) {
        String result = url;
        if (params != null && !params.isEmpty()) {
            result += "?" + toQueryString(params);
        }
        return result;
    }

    // Parameters are sorted by key before being joined
    public static String toQueryString(Map<String, Object> params) {
        StringBuffer sb = new StringBuffer();
        // Copying into a TreeMap orders keys alphabetically, so the same params always give the
        // same string; params must not be null, and a null key would make the TreeMap throw.
        TreeMap<String, Object> dst = new TreeMap<>();
        dst.putAll(params);
        for (Map.Entry<String, Object> entry : dst.entrySet()) {
            // Each pair gets a trailing "&", e.g. {a=1, b=2} builds "a=1&b=2&" before the last
            // character is removed.
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // The empty check keeps deleteCharAt from running on an empty buffer, where index -1 would
        // throw; an empty map yields an empty string.
        if (!params.isEmpty()) sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    public static String toJson(Map<String, Object> params) {
        return gson.toJson(params);
    }
}
