/*
 * Receives an upload result and its parsed JSON, which is null on failure paths.
 */
package com.ximalaya.ting.android.upload.http;

import org.json.JSONObject;

public interface ResultCallback {
    void onResult(UploadResponse result, JSONObject json);
}
