/*
 * Sends an update-check POST request built from an AppInfoConfig and turns the server reply into
 * one of three callback outcomes. checkUpdate validates the config, creates a SignedRequest keyed
 * by the app key and secret, attaches a listener, and sets the method, URL and form params before
 * calling execute. The listener parses the body with NewVersionInfo.parse and picks failure, no
 * update, or version found. The request is held in a field, so a second checkUpdate on the same
 * instance replaces the one kept from the first.
 */
package com.jaltalor.updater.apk.check;

import android.util.Log;

import com.jaltalor.updater.apk.entity.AppInfoConfig;
import com.jaltalor.updater.apk.entity.NewVersionInfo;
import com.jaltalor.updater.apk.net.HttpRequest;
import com.jaltalor.updater.apk.net.SignedRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {
    private HttpRequest request;

    /**
     * Flattens the extra params into one JSON object string for the condition_param field; if a
     * put throws JSONException, "{}" is sent instead so the field still holds valid JSON.
     */
    private String mapToJson(Map<String, String> map) {
        try {
            JSONObject jsonObject = new JSONObject();
            for (String key : map.keySet()) {
                jsonObject.put(key, map.get(key));
            }
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
    }

    public void checkUpdate(AppInfoConfig config, final UpdateCallback callback) {
        // An invalid config fails with code 100 before any request exists, so in this case the
        // callback runs synchronously on the caller's thread.
        if (!config.isValid()) {
            Log.w("ApkUpdateTAG", "check update params error!!!");
            callback.onFailure(100, "params error!");
            return;
        }

        request = new SignedRequest(config.appKey, config.appSecret);
        request.setListener(new HttpRequest.Listener() {
            @Override
            public void onLoadFailure(int code, String msg) {
                Log.w("ApkUpdateTAG", "check update onLoadFailure " + code + ", " + msg);
                callback.onFailure(code, msg);
            }

            @Override
            public void onLoadSuccess(HttpRequest.Response response) {
                NewVersionInfo newVersionInfo = NewVersionInfo.parse(response.getBody());
                Log.d("ApkUpdateTAG", "check update loadSuccess " + newVersionInfo);
                // Code 100 is reused here for unparseable bodies; otherwise the server's own msg
                // is passed on.
                if (newVersionInfo == null || newVersionInfo.hasError()) {
                    callback.onFailure(100, newVersionInfo == null ? "parse error" : newVersionInfo.getErrorMsg());
                } else if (newVersionInfo.isSuccess()) {
                    callback.onNoUpdate();
                } else {
                    callback.onVersionFound(newVersionInfo);
                }
            }
        });
        // All setup must happen before execute, which is called last.
        request.setMethod("POST");
        request.setUrl(UpdateUrlBuilder.create(config.baseUrl).buildCheckUrl());
        request.addParam("device_id", config.deviceId);
        request.addParam("app_mark", config.appIdName);
        request.addParam("app_channel", config.channel);
        request.addParam("version_num", String.valueOf(config.versionCode));
        request.addParam("condition_param", mapToJson(config.extraParams));

        request.execute();
    }

    public interface UpdateCallback {
        void onFailure(int code, String message);

        void onVersionFound(NewVersionInfo newVersionInfo);

        void onNoUpdate();
    }
}
