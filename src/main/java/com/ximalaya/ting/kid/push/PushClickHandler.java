/*
 * Forwards notification taps handled by the Umeng SDK to the app callback as a jump string. Custom
 * actions pass the message's custom field unchanged, and URL actions wrap the URL-encoded address
 * in the H5 scheme.
 */
package com.ximalaya.ting.kid.push;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.ximalaya.ting.kid.baseutils.router.NotifyPushHandler;

import java.net.URLEncoder;

class PushClickHandler extends UmengNotificationClickHandler {
    /**
     * May be null, and then taps are only logged and never acted on.
     */
    private NotifyPushHandler.PushCallback callback;

    public PushClickHandler(NotifyPushHandler.PushCallback callback) {
        this.callback = callback;
    }

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        if (callback != null) {
            PushLog.log("UPushClickHandler", "dealWithCustomAction custom " + msg.custom);
            callback.onNotificationClick(msg.custom);
        } else {
            PushLog.log("UPushClickHandler", "dealWithCustomAction mCallback is null");
        }
    }

    @Override
    public void openUrl(Context context, UMessage msg) {
        if (callback != null) {
            String scheme = String.format(UPushConstant.SCHEME_URL, UPushConstant.OPEN_H5_URL, URLEncoder.encode(msg.url));
            PushLog.log("UPushClickHandler", "openUrl scheme " + scheme);
            callback.onNotificationClick(scheme);
        } else {
            PushLog.log("UPushClickHandler", "openUrl mCallback is null");
        }
    }

}
