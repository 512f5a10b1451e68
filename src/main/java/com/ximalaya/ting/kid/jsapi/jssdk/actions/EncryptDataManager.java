/*
 * Turns a type name from a page request into an EncryptWorker that transforms every value of a
 * string map. md5 and sha1 produce hex digests through DigestUtils. rsa goes through EncryptUtil
 * using the application context. Each worker wraps a one-method IEncryptString, so EncryptWorker
 * owns the threading and map traversal while the anonymous class handles only one string at a
 * time.
 */
package com.ximalaya.ting.kid.jsapi.jssdk.actions;

import android.text.TextUtils;

import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.util.DigestUtils;
import com.ximalaya.ting.kid.TingApplication;

import java.util.Map;

public class EncryptDataManager {
    /**
     * Transforms a single string; every implementation below returns "" for null or empty input
     * without calling the digest or cipher.
     */
    public interface IEncryptString{
        String encryptString(String string);
    }

    public interface IEncryptWorker{
        void encryptData(Map<String, String> encryptData, IDataCallBack<Map<String, String>> callBack);
    }

    /**
     * Matching ignores case, so "MD5" and "md5" pick the same digest. Any other type, null
     * included, leaves worker null, which callers treat as unsupported.
     */
    public static IEncryptWorker getEncryptWorkerByType(String type){
        IEncryptWorker worker = null;

        if("md5".equalsIgnoreCase(type)){
            worker =  new EncryptWorker(new IEncryptString() {
                @Override
                public String encryptString(String string) {
                    return !TextUtils.isEmpty(string) ? DigestUtils.md5Hex(string) : "";
                }
            });
        }else if("sha1".equalsIgnoreCase(type)){
            worker = new EncryptWorker(new IEncryptString() {
                @Override
                public String encryptString(String string) {
                    return !TextUtils.isEmpty(string) ? DigestUtils.sha1Hex(string) : "";
                }
            });
        }else if("rsa".equalsIgnoreCase(type)){
            worker = new EncryptWorker(new IEncryptString() {
                @Override
                public String encryptString(String string) {
                    return !TextUtils.isEmpty(string) ? EncryptUtil.getInstance(TingApplication.getAppContext()).encryptString(TingApplication.getAppContext(), string) : "";
                }
            });
        }

        return worker;
    }
}
