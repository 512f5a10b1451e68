/* Stand-in for the Sina Weibo SDK 4.x WbShareHandler. No Weibo client can be reached here, so every share ends as
 * failed: shareMessage() hands a "fail" result intent back through doResultIntent() to the activity's
 * WbShareCallback. doResultIntent() maps the result code in an intent to the callback (0 ok, 1 cancel, else fail). */
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {

    private static final String TAG = "WbShareHandler";
    private static final String KEY_ERR_CODE = "_weibo_resp_errcode";
    private static final String KEY_ERR_MSG = "_weibo_resp_errstr";
    private static final int ERR_OK = 0;
    private static final int ERR_CANCEL = 1;
    private static final int ERR_FAIL = 2;

    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = true;
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!registered) {
            Log.w(TAG, "shareMessage before registerApp");
        }
        Log.d(TAG, "shareMessage: no Weibo client available, reporting failure");
        final Intent result = new Intent()
                .putExtra(KEY_ERR_CODE, ERR_FAIL)
                .putExtra(KEY_ERR_MSG, "Weibo client not available");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof WbShareCallback) {
                    doResultIntent(result, (WbShareCallback) activity);
                }
            }
        });
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (callback == null) {
            return;
        }
        int code = intent == null ? ERR_FAIL : intent.getIntExtra(KEY_ERR_CODE, ERR_FAIL);
        switch (code) {
            case ERR_OK:
                callback.onWbShareSuccess();
                break;
            case ERR_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
