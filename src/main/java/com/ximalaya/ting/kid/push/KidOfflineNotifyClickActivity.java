/*
 * Handles a tap on a push notification that reached the device while the app was offline. It
 * parses the message JSON from the intent's "body" extra, turns it into an in-app jump string,
 * passes that to the callback kept in UmengNotifyPushHandler, then closes itself.
 */
package com.ximalaya.ting.kid.push;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.UmengNotifyClickActivity;
import com.umeng.message.entity.UMessage;
import com.ximalaya.ting.kid.baseutils.router.NotifyPushHandler;

import java.net.URLEncoder;

import org.json.JSONObject;

public class KidOfflineNotifyClickActivity extends UmengNotifyClickActivity {
    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        // Starts empty so that a parse failure still reaches the callback with an empty jump
        // rather than skipping it.
        String scheme = "";
        try {
            String body = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(body));
            Log.d("UPushTAG", "UPushOfflineNotifyClickActivity url " + msg.url + ", custom " + msg.custom);
            // A non-empty URL wins over the custom field, so a message carrying both opens the
            // URL.
            if (!TextUtils.isEmpty(msg.url)) {
                scheme = String.format(UPushConstant.SCHEME_URL, UPushConstant.OPEN_H5_URL, URLEncoder.encode(msg.url));
            } else {
                scheme = msg.custom;
            }
        } catch (Exception e) {
            Log.w("UPushTAG", "UPushOfflineNotifyClickActivity", e);
        }
        NotifyPushHandler.PushCallback pushCallback = UmengNotifyPushHandler.pushCallback;
        if (pushCallback != null) {
            pushCallback.onNotificationClick(scheme);
        }
        // The activity has no UI of its own and finishes right after dispatching.
        finish();
    }
}
