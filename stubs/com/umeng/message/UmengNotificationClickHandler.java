/* Stand-in for Umeng push's UmengNotificationClickHandler: what a notification click does. By default openUrl
 * opens the message URL in a browser and a custom action does nothing; apps override both. */
package com.umeng.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void openUrl(Context context, UMessage msg) {
        if (msg == null || TextUtils.isEmpty(msg.url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg.url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Log.w("UmengClickHandler", "cannot open " + msg.url, e);
        }
    }

    public void dealWithCustomAction(Context context, UMessage msg) {
    }
}
