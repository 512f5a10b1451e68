package com.ximalaya.ting.android.upload.model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Body of a block upload: the block's ctx, the md5 the server computed for it and the server that
 * holds it (later requests of the same file go to that server).
 */
public class PutBlockResponse {

    private String ctx;

    private String md5;

    private String serverIp;

    public String getCtx() {
        return ctx;
    }

    public String getMd5() {
        return md5;
    }

    public String getServerIp() {
        return serverIp;
    }

    /**
     * Returns null when there is no body or it carries no ctx, which marks the block as not
     * accepted.
     */
    public static PutBlockResponse parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        String ctx = json.optString("ctx");
        if (TextUtils.isEmpty(ctx)) {
            return null;
        }
        PutBlockResponse response = new PutBlockResponse();
        response.ctx = ctx;
        response.md5 = json.optString("md5");
        response.serverIp = json.optString("serverIp");
        return response;
    }
}
