/*
 * Bridge action that reads a type and a data object from the page, copies the data into a string
 * map and hands it to the worker chosen by EncryptDataManager. The worker's result map is turned
 * back into a JSON object and delivered as success. Bad parameters, unknown types and worker
 * errors are delivered as failures. Because the worker computes on a background scheduler, most
 * replies reach callback2 from that thread rather than the caller's.
 */
package com.ximalaya.ting.kid.jsapi.jssdk.actions;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.hybridview.provider.JsAbility;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

import hybrid.web.container.core.sdk.JsBridge;
import hybrid.web.container.core.sdk.NativeResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: jssdk数据加密
 *
 */

public class JsSdkEncryptAction extends JsAbility {

    @Override
    public void doAction(JsBridge hybridContainer, JSONObject jsonObject, final Callback2 callback2, String jsEvent) {
        super.doAction(hybridContainer, jsonObject, callback2, jsEvent);

        String type = jsonObject.optString("type");
        JSONObject dataObj = jsonObject.optJSONObject("data");

        // A missing type, or a data field that is absent or not a JSON object, fails before any
        // worker is chosen.
        if(TextUtils.isEmpty(type) || dataObj == null){
            callback2.deliver(NativeResponse.fail(-1L, "params error"));
            return;
        }
        Iterator<String> iterator = dataObj.keys();
        if(iterator == null || !iterator.hasNext()){
            callback2.deliver(NativeResponse.fail(-1L, "no encrypt data"));
            return;
        }
        Map<String, String> sourceData = new HashMap<>();
        while(iterator.hasNext()){
            String key = iterator.next();
            // optString turns non-string values into their text form, so a number such as 12 is
            // encrypted as the string "12".
            String value = dataObj.optString(key);
            sourceData.put(key, value);
        }

        EncryptDataManager.IEncryptWorker worker =  EncryptDataManager.getEncryptWorkerByType(type);
        if(worker != null){
            worker.encryptData(sourceData, new IDataCallBack<Map<String, String>>() {
                @Override
                public void onSuccess(@Nullable Map<String, String> map) {
                    if(map != null){
                        JSONObject json = new JSONObject();
                        for(Map.Entry<String, String> entry : map.entrySet()){
                            try {
                                // A JSONException here skips only that key; the remaining keys are
                                // still returned.
                                json.put(entry.getKey(), entry.getValue());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        callback2.deliver(NativeResponse.success(json));
                    }else{
                        callback2.deliver(NativeResponse.fail());
                    }
                }

                @Override
                public void onError(int errNo, String errMsg) {
                    callback2.deliver(NativeResponse.fail(errNo, errMsg));
                }
            });
        }else{
            // Reached for any type other than the three names EncryptDataManager recognises.
            callback2.deliver(NativeResponse.fail(-1, "only support type: md5, sha1,rsa"));
        }
    }
}
