package com.ximalaya.xiaoya.internal.core.websocket;

import com.ximalaya.xiaoya.callback.ConnectCallback;
import com.ximalaya.xiaoya.internal.business.config.IConfigSdk;
import com.ximalaya.xiaoya.internal.core.env.Urls;
import com.ximalaya.xiaoya.internal.core.http.callback.BaseCallback;
import com.ximalaya.xiaoya.internal.core.http.request.XMRequestBean;
import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;

import okhttp3.Request;

/**
 * Token-check callback that opens the ASR socket. On failure it only logs, leaving any existing
 * socket and callback as they were.
 */
public final class WebSocketClient$1 implements BaseCallback {
    final WebSocketClient this$0;
    final ConnectCallback val$callback;

    public WebSocketClient$1(WebSocketClient webSocketClient, ConnectCallback connectCallback) {
        this.this$0 = webSocketClient;
        this.val$callback = connectCallback;
    }

    @Override
    public void onFail(int i, String str) {
        XiaoyaLog.info(WebSocketClient.tag, "checkToken->onFail: errorCode = " + i + ", errorMsg=" + str);
    }

    @Override
    public void onSuccess(Object obj) {
        // Both custom fields are set before signV2, and the URL is built from getParamStr after
        // signing.
        XMRequestBean xMRequestBean = new XMRequestBean();
        xMRequestBean.putCustomField("type", "0");
        xMRequestBean.putCustomField("asrPid", IConfigSdk.Holder.getIns().getAsrPid() + "");
        xMRequestBean.signV2();
        String str = Urls.getXyAsrUrl() + "?" + xMRequestBean.getParamStr();
        XiaoyaLog.info(WebSocketClient.tag, "socket url:" + str);
        Request build = new Request.Builder().url(str).build();
        WebSocketClient webSocketClient = this.this$0;
        // Session, socket and callback are replaced together under the client's lock, which the
        // send, close and getSessionId methods also hold.
        synchronized (webSocketClient) {
            if (webSocketClient.webSocket != null) {
                webSocketClient.webSocket.close(1000, null);
            }
            webSocketClient.session = xMRequestBean.getSession();
            webSocketClient.webSocket = this.this$0.httpClient.newWebSocket(build, this.this$0.new SocketListener());
            this.this$0.callback = this.val$callback;
        }
    }
}
