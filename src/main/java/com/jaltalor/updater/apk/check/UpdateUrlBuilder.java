package com.jaltalor.updater.apk.check;

import android.text.TextUtils;

public class UpdateUrlBuilder {
    private final String baseUrl;

    private UpdateUrlBuilder(String baseUrl) {
        // Falls back to the default server when no base url is configured
        this.baseUrl = TextUtils.isEmpty(baseUrl) ? "https://api.ota-server.example/ota/" : baseUrl;
    }

    public static UpdateUrlBuilder create(String baseUrl) {
        return new UpdateUrlBuilder(baseUrl);
    }

    public String buildCheckUrl() {
        return this.baseUrl + "api/upgrade/check";
    }
}
