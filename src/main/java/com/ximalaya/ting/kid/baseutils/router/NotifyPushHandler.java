/*
 * Defines the push setup contract. Its implementation is created by reflection from a class name
 * on first Holder access, init receives the application and an app key, and notification clicks
 * come back as a scheme URL through PushCallback.
 */
package com.ximalaya.ting.kid.baseutils.router;

import android.app.Application;

public interface NotifyPushHandler {

    void init(Application app, String appKey, PushCallback callback);

    class Holder {
        public static NotifyPushHandler INSTANCE =
                (NotifyPushHandler) common.util.reflect.ReflectLoader.newInstance("com.ximalaya.ting.kid.push.UmengNotifyPushHandler");
    }

    interface PushCallback {

        void onNotificationClick(String schemeUrl);
    }
}
