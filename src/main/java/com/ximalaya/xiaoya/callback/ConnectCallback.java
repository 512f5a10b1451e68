package com.ximalaya.xiaoya.callback;

/**
 * Events of the ASR websocket, called on OkHttp's threads.
 */
public abstract class ConnectCallback {

    public abstract void onOpen();

    public abstract void onMessage(String text);

    public abstract void onClose(int code, String reason);

    public abstract void onError(String message);
}
