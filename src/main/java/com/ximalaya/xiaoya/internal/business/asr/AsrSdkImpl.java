/*
 * Exposes the speech-recognition SDK as one lazily created instance that forwards each call to the
 * WebSocket client from WebSocketClientHolder. Connecting is routed through the account SDK's
 * token check. Sending, session lookup, disconnect and the connection check fetch the holder's
 * client again on every call.
 */
package com.ximalaya.xiaoya.internal.business.asr;

import com.ximalaya.xiaoya.callback.ConnectCallback;
import com.ximalaya.xiaoya.internal.business.account.IAccountSdk;
import com.ximalaya.xiaoya.internal.core.websocket.WebSocketClient;
import com.ximalaya.xiaoya.internal.core.websocket.WebSocketClientHolder;

public final class AsrSdkImpl implements IAsrSdk {

    /**
     * The nested holder class is initialized only on the first getInstance call, so the JVM's
     * class initialization builds the single instance once, even under concurrent first calls.
     */
    public static AsrSdkImpl getInstance() {
        return AsrSdkImpl.InstanceHolder.INSTANCE;
    }

    static final class InstanceHolder {
        public static final AsrSdkImpl INSTANCE = new AsrSdkImpl();
    }

    @Override
    public final void connectWithRequest(ConnectCallback connectCallback) {
        // The client is fetched before the check and passed into the callback together with the
        // caller's connectCallback.
        WebSocketClient client = WebSocketClientHolder.getClient();
        // 先校验token，通过后再建立连接
        IAccountSdk.Holder.getIns().checkToken(new WebSocketClient.TokenCheckCallback(client, connectCallback));
    }

    @Override
    public final String getSessionId() {
        return WebSocketClientHolder.getClient().getSessionId();
    }

    @Override
    public final void sendTextMessage(String msg) {
        WebSocketClientHolder.getClient().send(msg);
    }

    @Override
    public final void sendBinaryMessage(byte[] data) {
        WebSocketClientHolder.getClient().send(data);
    }

    @Override
    public final void disconnect() {
        WebSocketClientHolder.getClient().close();
    }

    @Override
    public final boolean isConnect() {
        return WebSocketClientHolder.getClient().isInitialized();
    }
}
