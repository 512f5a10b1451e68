package com.ximalaya.ting.kid.mq;

import org.greenrobot.eventbus.EventBus;

/**
 * Hands a command received over MQ (already nonce-checked by MQService) to the rest of the app as
 * an EventBus event carrying the raw JSON text.
 */
public class MQMessageDispatcher {

    public static void dispatch(String msg) {
        EventBus.getDefault().post(msg);
    }
}
