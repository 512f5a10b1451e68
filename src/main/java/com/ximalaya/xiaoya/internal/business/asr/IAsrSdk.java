package com.ximalaya.xiaoya.internal.business.asr;

import com.ximalaya.xiaoya.callback.ConnectCallback;

/**
 * The ASR websocket: connect after a token check, send audio and text frames, disconnect.
 */
public interface IAsrSdk {

    void connectWithRequest(ConnectCallback connectCallback);

    String getSessionId();

    void sendTextMessage(String msg);

    void sendBinaryMessage(byte[] data);

    void disconnect();

    boolean isConnect();

    final class Holder {
        public static IAsrSdk getIns() {
            return AsrSdkImpl.getInstance();
        }
    }
}
