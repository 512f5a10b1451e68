/*
 * Reacts to one specific broadcast action by asking LogUploadHandler for an upload; null intents
 * and other actions are ignored.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 接收触发上报的广播 "com.ximalaya.ting.android.XMLog", 请求一次上报
 */
class UploadReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"com.ximalaya.ting.android.XMLog".equals(intent.getAction())) {
            return;
        }
        LogUploadHandler.triggerUpload();
    }
}
