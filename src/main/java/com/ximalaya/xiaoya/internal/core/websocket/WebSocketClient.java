/*
 * Holds one OkHttp websocket to the URL from Urls.getXyAsrUrl and passes its text events to a
 * ConnectCallback. A connection is only made through TokenCheckCallback.onSuccess. It signs the
 * request parameters and builds the URL, then, under the client's lock, closes any earlier socket
 * and installs the new socket, session and callback. send, close and getSessionId take the same
 * lock, so they see the swap as a whole. Each listener event is forwarded only while its socket is
 * still the current one; events from replaced sockets are just logged.
 */
package com.ximalaya.xiaoya.internal.core.websocket;

import com.ximalaya.xiaoya.callback.ConnectCallback;
import com.ximalaya.xiaoya.internal.business.config.IConfigSdk;
import com.ximalaya.xiaoya.internal.core.env.Urls;
import com.ximalaya.xiaoya.internal.core.http.callback.BaseCallback;
import com.ximalaya.xiaoya.internal.core.http.request.XMRequestBean;

import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public final class WebSocketClient {
    XMRequestBean.SessionBean session;

    private static int normalCloseCode = 1000;
    /**
     * Every socket this instance opens comes from this one client.
     */
    OkHttpClient httpClient = new OkHttpClient.Builder()
            .build();
    /**
     * volatile because the listener methods, which run on OkHttp threads, compare against it
     * without taking the lock.
     */
    volatile WebSocket webSocket;

    ConnectCallback callback;

    static String tag = "WebSocketClient";

    /**
     * Returns the literal text "null" before any connection has been made.
     */
    public synchronized String getSessionId() {
        if (null != session) {
            return session.getSid();
        }
        return "null";
    }

    /**
     * Sends a text frame. If no socket has been created yet, the data is dropped and only a debug
     * line is logged.
     */
    public synchronized void send(String data) {
        if (null != webSocket) {
            webSocket.send(data);
        } else {
            XiaoyaLog.debug(
                    tag,
                    "send(String msg), socket init failed, mWebSocket is null"
            );
        }
    }

    /**
     * Sends a binary frame wrapped in a ByteString; if no socket exists, it is dropped in the same
     * way.
     */
    public synchronized void send(byte[] data) {
        if (null != webSocket) {
            webSocket.send(ByteString.of(data));
        } else {
            XiaoyaLog.debug(
                    tag,
                    "send(byte[] msg), socket init failed, mWebSocket is null"
            );
        }
    }

    /**
     * Asks for a graceful close. The webSocket field stays set, so isInitialized still returns
     * true, and callback.onClose arrives later through onClosed.
     */
    public synchronized void close() {
        if (null != webSocket) {
            // 1000 正常关闭
            webSocket.close(normalCloseCode, "websocket client close");
            XiaoyaLog.info(
                    tag,
                    "websocket client close request"
            );
        } else {
            XiaoyaLog.debug(
                    tag,
                    "close(), socket init failed, mWebSocket is null"
            );

        }
    }

    public synchronized boolean isInitialized() {
        return null != webSocket;
    }

    /**
     * An inner class, so each listener can compare the socket it reports on with the client's
     * current socket; a new listener is created for every connection.
     */
    final class SocketListener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            XiaoyaLog.info(
                    tag,
                    "websocket connected"
            );
            if (null != callback) {
                // Identity check against the current socket. After a reconnect, the old socket's
                // events still arrive here (for example its onClosed after the 1000 close in
                // TokenCheckCallback) and are ignored.
                if (WebSocketClient.this.webSocket == webSocket) {
                    callback.onOpen();
                } else {
                    XiaoyaLog.info(
                            tag,
                            "websocket connected : expired websocket");
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            XiaoyaLog.info(
                    tag, "data from server:" + text
            );
            if (null != callback) {
                if (WebSocketClient.this.webSocket == webSocket) {
                    callback.onMessage(text);
                } else {
                    XiaoyaLog.info(
                            tag,
                            "websocket onMessage : expired websocket");
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            XiaoyaLog.info(
                    tag, "receive bytes:" + bytes.hex()
            );
            if (null != callback) {
                if (WebSocketClient.this.webSocket == webSocket) {
                    // binary frames are not passed on to the callback
                    bytes.toByteArray();
                } else {
                    XiaoyaLog.info(
                            tag,
                            "websocket onMessage : expired websocket");
                }
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            if (null != callback) {
                if (WebSocketClient.this.webSocket == webSocket) {
                    callback.onClose(code, reason);
                } else {
                    XiaoyaLog.info(
                            tag, "websocket onClosed : expired websocket");
                }
            }

        }

        /**
         * Only logged; callback.onClose fires later from onClosed.
         */
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            XiaoyaLog.info(
                    tag,
                    "websocket closing  code :" + code +
                            ":reason:" + reason
            );
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            // Either argument may be null, for example when the connection fails before any HTTP
            // response; a missing part becomes empty text.
            String errMsg = "websocket onFailure: " +
                    "Response=" + (null != response ? response.message() : "") + ", " +
                    "Throwable=" + (null != t ? t.getMessage() : "");

            if (null != callback) {
                if (WebSocketClient.this.webSocket == webSocket) {
                    callback.onError(errMsg);
                } else {
                    XiaoyaLog.info(
                            tag, "websocket onFailure : expired websocket"
                    );
                }
            }
            XiaoyaLog.debug(tag, errMsg);
        }
    }

    /**
     * Handles the result of the token check. On failure it only logs and no socket is opened; on
     * success it opens a fresh socket that replaces any current one.
     */
    public static final class TokenCheckCallback implements BaseCallback {
        final WebSocketClient client;
        final ConnectCallback connectCallback;

        public TokenCheckCallback(WebSocketClient webSocketClient, ConnectCallback connectCallback) {
            this.client = webSocketClient;
            this.connectCallback = connectCallback;
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            XiaoyaLog.info(WebSocketClient.tag, "checkToken->onFail: errorCode = " + errorCode + ", errorMsg=" + errorMsg);
        }

        @Override
        public void onSuccess(Object result) {
            XMRequestBean requestBean = new XMRequestBean();
            requestBean.putCustomField("type", "0");
            requestBean.putCustomField("asrPid", IConfigSdk.Holder.getIns().getAsrPid() + "");
            // The fields are put first, then signed, and only then turned into the query string by
            // getParamStr; this order builds the URL.
            requestBean.signV2();
            String url = Urls.getXyAsrUrl() + "?" + requestBean.getParamStr();
            XiaoyaLog.info(WebSocketClient.tag, "socket url:" + url);
            Request request = new Request.Builder().url(url).build();
            // The lock is held during the swap, so send, close and getSessionId never see the new
            // socket paired with the old session or callback.
            synchronized (client) {
                if (client.webSocket != null) {
                    // The old socket is closed with code 1000 and no reason; its later events fail
                    // the listener's identity check.
                    client.webSocket.close(normalCloseCode, null);
                }
                client.session = requestBean.getSession();
                // newWebSocket returns at once and connects in the background; onOpen or onFailure
                // follows on an OkHttp thread.
                client.webSocket = client.httpClient.newWebSocket(request, client.new SocketListener());
                client.callback = connectCallback;
            }
        }
    }
}
