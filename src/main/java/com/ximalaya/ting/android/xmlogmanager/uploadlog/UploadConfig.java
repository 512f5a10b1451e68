package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import okhttp3.OkHttpClient;

/**
 * Supplied by the app: the HTTP client, the global (device/app) parameters sent with each upload,
 * the upload switch and the key the payload is encrypted with.
 */
public interface UploadConfig {

    OkHttpClient getOkHttpClient();

    Global getGlobal() throws Exception;

    boolean isEnabled();

    String getSecretKey();
}
