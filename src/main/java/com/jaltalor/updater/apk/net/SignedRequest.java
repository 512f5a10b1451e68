package com.jaltalor.updater.apk.net;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * A request signed with the app key and secret: app_key and timestamp are added, and sign is the
 * MD5 of the parameters sorted by name ("k1=v1&k2=v2...") followed by the secret.
 */
public class SignedRequest extends HttpRequest {
    private final String appKey;
    private final String appSecret;

    public SignedRequest(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    @Override
    protected Map<String, String> buildParams(Map<String, String> params) {
        params.put("app_key", appKey);
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append(appSecret);
        params.put("sign", md5(sb.toString()));
        return params;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
