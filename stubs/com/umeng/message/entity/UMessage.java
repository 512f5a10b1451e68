/* Stand-in for Umeng push's UMessage: a push message read from its JSON ({"body": {"url": .., "custom": ..}, ..}). */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

    public String url;
    public String custom;

    public UMessage(JSONObject json) throws JSONException {
        JSONObject body = json.getJSONObject("body");
        url = body.optString("url");
        custom = body.optString("custom");
    }
}
