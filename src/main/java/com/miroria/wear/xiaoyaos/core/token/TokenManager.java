package com.miroria.wear.xiaoyaos.core.token;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jaltalor.platform.utils.AppContext;
import com.miroria.wear.xiaoyaos.prefs.PrefsUtil;
import com.miroria.wear.xiaoyaos.xiaoyasdk.bean.XiaoyaosToken;

/**
 * Keeps the Xiaoya OS token of the logged-in account as JSON in the XiaoyaosSDK preferences, with
 * the parsed form cached in memory.
 */
public class TokenManager {

    private static final String KEY_TOKEN = "xiaoyaos_token";

    private XiaoyaosToken token;

    public static TokenManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final TokenManager INSTANCE = new TokenManager();
    }

    /**
     * The stored token, or null when none is stored or it does not parse.
     */
    public synchronized XiaoyaosToken getToken() {
        if (token == null) {
            Context context = AppContext.getContext();
            String json = PrefsUtil.getString(context, KEY_TOKEN, "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    token = new Gson().fromJson(json, XiaoyaosToken.class);
                } catch (JsonSyntaxException e) {
                    token = null;
                }
            }
        }
        return token;
    }

    /**
     * Stores the token JSON as received from the server; a body that does not parse is not kept.
     */
    public synchronized boolean saveToken(String json) {
        XiaoyaosToken parsed;
        try {
            parsed = new Gson().fromJson(json, XiaoyaosToken.class);
        } catch (JsonSyntaxException e) {
            return false;
        }
        if (parsed == null) {
            return false;
        }
        token = parsed;
        return PrefsUtil.putString(AppContext.getContext(), KEY_TOKEN, json);
    }

    public synchronized void clearToken() {
        token = null;
        PrefsUtil.putString(AppContext.getContext(), KEY_TOKEN, "");
    }
}
