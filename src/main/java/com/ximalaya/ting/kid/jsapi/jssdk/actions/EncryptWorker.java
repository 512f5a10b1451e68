/*
 * Applies an IEncryptString to every value of a map on RxJava's computation scheduler and reports
 * a new map with the same keys through IDataCallBack.
 */
package com.ximalaya.ting.kid.jsapi.jssdk.actions;

import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class EncryptWorker implements EncryptDataManager.IEncryptWorker {
    private EncryptDataManager.IEncryptString mStringEncrypt;

    public EncryptWorker(EncryptDataManager.IEncryptString stringEncrypt) {
        mStringEncrypt = stringEncrypt;
    }

    @Override
    public void encryptData(Map<String, String> encryptData, IDataCallBack<Map<String, String>> callBack) {
        if(mStringEncrypt == null){
            callBack.onError(-1, "not find encrypt method");
            return;
        }
        Schedulers.computation().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                if(encryptData == null || encryptData.size() == 0){
                    callBack.onError(-1, "no encrypt data");
                    return;
                }
                // The result is a fresh map and the input is only read. Null or empty values map
                // to "" without calling the transform, and a null or empty result is stored as "",
                // so {a:"x", b:""} becomes {a:transform("x"), b:""}.
                Map<String, String> temp = new HashMap<>(encryptData.size());
                for(Map.Entry<String, String> entry : encryptData.entrySet()){
                    String key = entry.getKey();
                    String value = entry.getValue();

                    String encr = "";
                    if(!TextUtils.isEmpty(value)){
                        encr =mStringEncrypt .encryptString(value);
                        if(TextUtils.isEmpty(encr)){
                            encr = "";
                        }
                    }
                    temp.put(key, encr);
                }
                callBack.onSuccess(temp);
            }
        });
    }
}
