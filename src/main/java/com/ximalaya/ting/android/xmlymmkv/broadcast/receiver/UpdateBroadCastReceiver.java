/*
 * Forwards update notifications from other processes. It reads the "KV_Serializable" payload and,
 * only for keys in KeySets.updateKeys, calls onValueChanged with key, value and type on the
 * observer that ListenerRegistry.getOtherObservers() holds for that key.
 */
package com.ximalaya.ting.android.xmlymmkv.broadcast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ximalaya.ting.android.xmlymmkv.broadcast.BroadcastPayload;
import com.ximalaya.ting.android.xmlymmkv.broadcast.keys.KeySets;
import com.ximalaya.ting.android.xmlymmkv.f.ListenerRegistry;
import com.ximalaya.ting.android.xmlymmkv.f.ValueObserver;

public class UpdateBroadCastReceiver  extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        BroadcastPayload data = (BroadcastPayload) intent.getSerializableExtra("KV_Serializable");
        String key = data.key;
        if (KeySets.updateKeys.contains(key)) {
            ((ValueObserver) ListenerRegistry.getInstance().getOtherObservers().get(key)).onValueChanged(key, data.value, data.type);
        }
    }
}
