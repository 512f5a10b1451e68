/*
 * Holds the process-wide alert dispatcher, created lazily through a holder class, and the static
 * listener list that it notifies; add LogRecordListener objects to listeners to receive alerts.
 */
package com.ximalaya.ting.android.xmlymmkv.e;

import com.ximalaya.ting.android.xmlymmkv.f.LogRecordListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class AlertManager {

    private final AlertDispatcher dispatcher;
    public static final CopyOnWriteArrayList<LogRecordListener> listeners = new CopyOnWriteArrayList<>();

    private static final class AlertManagerHolder {
        public static final AlertManager instance = new AlertManager();
    }

    public static AlertListener getInstance() {
        return AlertManagerHolder.instance.dispatcher;
    }

    private AlertManager() {
        dispatcher = new AlertDispatcher(listeners);
    }
}
