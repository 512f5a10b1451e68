/*
 * Supplies device ids that carry the app's device token. createDeviceId returns null when
 * DeviceUtil gives no token. Otherwise it lets the parent provider build an id and returns a new
 * DeviceId with that id and type plus the token. validDeviceId defers to the parent, and also
 * rejects ids without a type when isTestChannel is true.
 */
package com.ximalaya.ting.kid.util;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.jaltalor.platform.utils.DeviceIdUtil;

/**
 * 使用 deviceToken 作为设备唯一标识
 */
@Keep
public class MyDeviceIdProvider extends DeviceIdUtil.DefaultDeviceIdProvider {
    private final Context context;

    public MyDeviceIdProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public DeviceIdUtil.DeviceId createDeviceId(DeviceIdUtil.DeviceId oldDeviceId) {
        String deviceToken = DeviceUtil.getDeviceToken(context);
        if (deviceToken == null || deviceToken.isEmpty()) {
            Log.w("JaltalorTAG", "MyDeviceIdProvider createDeviceId() deviceToken is null " + context);
            return null;
        } else {
            // In that case the parent receives null in place of the old id.
            if (isTestChannel()) {
                Log.w("JaltalorTAG", "MyDeviceIdProvider createDeviceId() oldDeviceId = null");
                oldDeviceId = null;
            }
            DeviceIdUtil.DeviceId defaultDeviceId = super.createDeviceId(oldDeviceId);
            Log.i("JaltalorTAG", "MyDeviceIdProvider createDeviceId() " + deviceToken);
            // Only the token is added; the id and its type come from the parent's result.
            return new DeviceIdUtil.DeviceId(defaultDeviceId.getId(), defaultDeviceId.getDeviceIdType(), deviceToken);
        }
    }

    @Override
    public boolean validDeviceId(DeviceIdUtil.DeviceId deviceId) {
        boolean superValid = super.validDeviceId(deviceId);
        if (superValid && isTestChannel() && (deviceId.getDeviceIdType() == null || deviceId.getDeviceIdType().isEmpty())) {
            Log.w("JaltalorTAG", "MyDeviceIdProvider validDeviceId() deviceIdType is empty!");
            return false;
        } else {
            return superValid;
        }
    }

    private boolean isTestChannel() {
        return false;
    }
}
