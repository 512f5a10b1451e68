/*
 * Gives out the single process-wide WebSocketClient, created when this class is first loaded.
 */
package com.ximalaya.xiaoya.internal.core.websocket;

public final class WebSocketClientHolder {
    private static WebSocketClient client = new WebSocketClient();

    public static WebSocketClient getClient() {
        return client;
    }

}
