/*
 * Describes one call from web page script into native code and builds it from the two strings the
 * page sends. The async form arrives as "callNative" plus a JSON body holding a cmd object, a
 * callback key and an args object. The sync form puts the command JSON in the first string. When a
 * version is present, the constructors fold it into the service name as "version_service", and
 * they mark the call as JS SDK only when the version is "oxm". The object can be sent through an
 * Android Parcel, but actionArgs is not written, so a parceled copy arrives without it.
 */
package com.ximalaya.ting.android.hybridview.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import hybrid.web.container.core.sdk.HybridLogger;
import hybrid.web.container.core.sdk.exception.JsCmdException;

import org.json.JSONObject;

public class JsCmdArgs implements Parcelable {
    private static final String TAG = "JsCmdArgs";

    private static final String CALL_NATIVE = "callNative";

    /**
     * 指向源头
     * e.g. { "cmd": {"service": "pay","action": "alipay","version": "oxm"},             "key": "callback key","args": {}}
     * or   { "service": "pay", "action": "alipay", "needLogin": false, "hasCallback": false, "version": "oxm", "args": {}}
     */
    public String originalCallArgs;
    /**
     * 是否同步的Native Api
     */
    public boolean isSync = true;
    /**
     * 属于oxm插件类
     */
    public boolean isJsSdkArgs = true;
    /**
     * After construction this holds the prefixed name, for example "oxm_pay", and that name is
     * used for provider lookup.
     */
    public String service;
    public String action;
    public String version;
    /**
     * 仅仅异步的Api
     */
    public String callBackKey;
    /**
     * 仅仅异步的Api
     */
    public JSONObject actionArgs;

    public JsCmdArgs() {

    }

    /**
     * Accepts any string except empty, null, "{}" and "undefined". It does not check for valid
     * JSON, so "[]" passes here and then fails later in parse.
     */
    public static boolean isMatchArgs(String callArgs) {
        if (TextUtils.isEmpty(callArgs)) {
            return false;
        }
        if (callArgs.equals("{}") || callArgs.equals("undefined")) {
            return false;
        }
        return true;
    }

    /**
     * @param promotMessage 异步调用时为"callNative"，同步调用时为命令的JSON
     * @param callArgs      异步调用时格式如下:
     *                      <pre>
     *                         {
     *                           “cmd”:{
     *                               "service": "record",
     *                               "action": "start",
     *                               "version": "oxm"
     *                            },
     *                           "key": "123123"
     *                           "args": {
     *                           }
     *                         }
     *                      </pre>
     * @throws JsCmdException
     */
    public static JsCmdArgs parse(String promotMessage, String callArgs) throws JsCmdException {
        // Both branches need a non-empty callArgs. If it is empty, control falls through to the
        // final throw even when the first string holds a full sync command.
        if (!TextUtils.isEmpty(callArgs)) {
            // If the first string is "callNative" but callArgs is "{}" or "undefined", the else-if
            // branch runs and tries to parse "callNative" itself as JSON. That parse fails and
            // becomes a JsCmdException.
            if (CALL_NATIVE.equals(promotMessage) && isMatchArgs(callArgs)) {
                try {
                    JSONObject callArgsJson = new JSONObject(callArgs);
                    // getJSONObject and getString throw when cmd, service, action, key or args is
                    // missing. version uses optString, so a missing version gives "" instead.
                    JSONObject jsCmdJson = callArgsJson.getJSONObject("cmd");
                    String service = jsCmdJson.getString("service");
                    String action = jsCmdJson.getString("action");
                    String version = jsCmdJson.optString("version");
                    String callBackKey = callArgsJson.getString("key");

                    JSONObject actionArgs = callArgsJson.getJSONObject("args");
                    // false marks the call as async. With version "oxm" and service "pay", the
                    // stored service becomes "oxm_pay".
                    return new JsCmdArgs(callArgs, false, service, action, version, callBackKey, actionArgs);
                } catch (Exception e) {
                    HybridLogger.errorWithCause(TAG, "jsPromoteMessage: " + promotMessage + ",callArgs:" + callArgs, e);
                    throw new JsCmdException(e);
                }

            } else if (!TextUtils.isEmpty(promotMessage)) {
                try {
                    JSONObject jsArgsJson = new JSONObject(promotMessage);
                    String service = jsArgsJson.getString("service");
                    String action = jsArgsJson.getString("action");
                    String version = jsArgsJson.optString("version");
                    // The sync form keeps no callback key or args. callArgs is kept only as
                    // originalCallArgs.
                    return new JsCmdArgs(callArgs, true, service, action, version);
                } catch (Exception e) {
                    HybridLogger.errorWithCause(TAG, "jsPromoteMessage: " + promotMessage + ",callArgs:" + callArgs, e);
                    throw new JsCmdException(e);
                }
            }
        }
        // Reached when callArgs is empty, or when it is usable but the first string is empty and
        // is not "callNative". The exception wraps a bare Exception with no message.
        HybridLogger.error(TAG, "jsPromoteMessage: " + promotMessage + ",callArgs:" + callArgs);
        throw new JsCmdException(new Exception());
    }

    public JsCmdArgs(String callArgs, boolean isSync, String service, String action, String version) {
        this.originalCallArgs = callArgs;
        this.isSync = isSync;
        this.action = action;
        this.version = version;
        // version "oxm" with service "pay" gives "oxm_pay" and isJsSdkArgs true. An empty version
        // keeps "pay" and makes isJsSdkArgs false.
        if (!TextUtils.isEmpty(version)) {
            this.service = version + "_" + service;
        } else {
            this.service = service;
        }
        this.isJsSdkArgs = TextUtils.equals(version, "oxm");
    }

    public JsCmdArgs(String callArgs, boolean isSync, String service, String action, String version, String callBackKey, JSONObject actionArgs) {
        this.originalCallArgs = callArgs;
        this.isSync = isSync;
        this.action = action;
        this.version = version;
        this.callBackKey = callBackKey;
        this.actionArgs = actionArgs;
        // This plain assignment is always overwritten by the branch below.
        this.service = service;
        if (!TextUtils.isEmpty(version)) {
            this.service = version + "_" + service;
        } else {
            this.service = service;
        }
        this.isJsSdkArgs = TextUtils.equals(version, "oxm");
    }

    /**
     * Builds an async JS SDK call directly, with no version. "pay" and "oxm_pay" both become
     * "oxm_pay". An empty or null service leaves the field null.
     */
    public JsCmdArgs(String service, String action, String callBackKey, JSONObject actionArgs) {
        if (!TextUtils.isEmpty(service)) {
            if (!service.startsWith("oxm_")) {
                this.service = "oxm_" + service;
            } else {
                this.service = service;
            }
        }
        this.action = action;
        this.callBackKey = callBackKey;
        this.actionArgs = actionArgs;
        this.isSync = false;
        this.isJsSdkArgs = true;
    }

    @Override
    public String toString() {
        // Leaves out callBackKey and actionArgs.
        return "JsCmdArgs{" +
                "originalCallArgs=" + originalCallArgs +
                ", isSync=" + isSync +
                ", isJsSdkArgs=" + isJsSdkArgs +
                ", service='" + service + '\'' +
                ", action='" + action + '\'' +
                ", version='" + version + '\'' +
                '}';
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. Reordering either side
     * silently mixes up the values. actionArgs is never restored here.
     */
    protected JsCmdArgs(Parcel in) {
        isSync = in.readByte() != 0;
        isJsSdkArgs = in.readByte() != 0;
        service = in.readString();
        action = in.readString();
        version = in.readString();
        originalCallArgs = in.readString();
        callBackKey = in.readString();
    }

    public static final Creator<JsCmdArgs> CREATOR = new Creator<JsCmdArgs>() {
        @Override
        public JsCmdArgs createFromParcel(Parcel in) {
            return new JsCmdArgs(in);
        }

        @Override
        public JsCmdArgs[] newArray(int size) {
            return new JsCmdArgs[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are stored as one byte each, 1 or 0, to match the != 0 test in the Parcel
        // constructor.
        dest.writeByte((byte) (isSync ? 1 : 0));
        dest.writeByte((byte) (isJsSdkArgs ? 1 : 0));
        dest.writeString(service);
        dest.writeString(action);
        dest.writeString(version);
        dest.writeString(originalCallArgs);
        dest.writeString(callBackKey);
    }
}
