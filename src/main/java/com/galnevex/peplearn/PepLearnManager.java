package com.galnevex.peplearn;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.galnevex.peplearn.bean.PepBook;
import com.galnevex.peplearn.bean.PepGrade;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.velvalix.frame.diandu.config.AppConfig;
import com.velvalix.frame.diandu.http.HttpClients;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The textbook SDK's entry for the host: grades (each with its books; a book's checked says the
 * user may open it) and the user's bought books, asked of the textbook server (AppConfig.baseUrl,
 * set by the host at start) for the user the host names. Replies come in the server's form
 * (code 0 and data; any other code is an error with its msg) and are handed to the callback on
 * the main thread. init and setDebugMode do nothing, and isEnabled always returns true.
 */
public class PepLearnManager {

    private static class InstanceHolder {
        private static PepLearnManager instance = new PepLearnManager();
    }

    public static PepLearnManager getInstance() {
        return InstanceHolder.instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PepLearnManager() {
    }


    public static void init(Application application, boolean isDebug) {
    }

    public static boolean isEnabled() {
        return true;
    }

    public void setDebugMode(boolean isDebug) {
    }

    public void fetchGrades(String token, FetchCallback<List<PepGrade>> callback) {
        fetch("api/textbook/grades", token, new TypeToken<List<PepGrade>>() {
        }.getType(), callback);
    }

    public void fetchBooks(String token, FetchCallback<List<PepBook>> callback) {
        fetch("api/textbook/bought", token, new TypeToken<List<PepBook>>() {
        }.getType(), callback);
    }

    /** Asks the textbook server for the path's list, for the user named by token. */
    private <T> void fetch(String path, String token, Type type, FetchCallback<T> callback) {
        // A null callback is ignored.
        if (callback == null) {
            return;
        }
        HttpUrl base = AppConfig.baseUrl == null ? null : HttpUrl.parse(AppConfig.baseUrl);
        if (base == null) {
            callback.onError(0, "");
            return;
        }
        HttpUrl url = base.newBuilder().addPathSegments(path)
                .addQueryParameter("appkey", AppConfig.appKey)
                .addQueryParameter("userID", token == null ? "" : token)
                .build();
        HttpClients.getClient().newCall(new Request.Builder().get().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> callback.onError(0, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code;
                String msg;
                T data = null;
                try {
                    JsonObject reply = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    code = reply.has("code") ? reply.get("code").getAsInt() : response.code();
                    msg = reply.has("msg") ? reply.get("msg").getAsString() : "";
                    if (code == 0) {
                        data = new Gson().fromJson(reply.get("data"), type);
                    }
                } catch (Exception e) {
                    code = 0;
                    msg = String.valueOf(e.getMessage());
                } finally {
                    response.close();
                }
                final int errCode = code;
                final String errMsg = msg;
                final T result = data;
                mainHandler.post(() -> {
                    if (result != null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onError(errCode, errMsg);
                    }
                });
            }
        });
    }

    public interface FetchCallback<T> {
        void onSuccess(T result);

        void onError(int errCode, String errMsg);
    }
}
