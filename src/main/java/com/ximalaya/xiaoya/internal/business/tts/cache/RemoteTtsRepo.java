/*
 * Downloads TTS audio from the server after confirming the account token. Each parameter becomes a
 * custom request field, the request is signed, and a GET to the TTS URL returns a response whose
 * body stream is handed to the callback. Token, network and empty-body failures all go to onFail,
 * and a null callback is tolerated.
 */
package com.ximalaya.xiaoya.internal.business.tts.cache;

import com.ximalaya.xiaoya.internal.business.account.IAccountSdk;
import com.ximalaya.xiaoya.internal.core.env.Urls;
import com.ximalaya.xiaoya.internal.core.http.OkHttpWrapper;
import com.ximalaya.xiaoya.internal.core.http.callback.BaseCallback;
import com.ximalaya.xiaoya.internal.core.http.request.XMRequestBean;
import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;

import java.io.InputStream;
import java.util.Map;

import okhttp3.Response;

final class RemoteTtsRepo implements TtsRepo {

    @Override
    public void fetch(final Map<String, String> params, final BaseCallback<InputStream> callback) {
        // Nothing is sent until the token check succeeds; a token failure passes its own code and
        // message through.
        IAccountSdk.Holder.getIns().checkToken(new BaseCallback<Void>() {
            @Override
            public void onFail(int errCode, String errMsg) {
                XiaoyaLog.info("RemoteTtsRepo", "checkToken fail, errorCode = " + errCode + ", errorMsg=" + errMsg);
                if (callback != null) {
                    callback.onFail(errCode, errMsg);
                }
            }

            @Override
            public void onSuccess(Void data) {
                XMRequestBean xmRequestBean = new XMRequestBean();

                for (Map.Entry<String, String> entry : params.entrySet()) {
                    xmRequestBean.putCustomField(entry.getKey(), entry.getValue());
                }

                // Signing comes after all fields are added, so the signature covers the TTS
                // parameters.
                xmRequestBean.signV2();

                XiaoyaLog.info("RemoteTtsRepo", "downloadTts start: " + params.toString());
                OkHttpWrapper.get(Urls.getXyTtsUrl(), xmRequestBean.getSortedParams(), new BaseCallback<Response>() {
                    @Override
                    public void onSuccess(Response data) {
                        if (data.body() != null) {
                            // The body stream is handed over open; whoever receives it must read
                            // and close it, as CacheWritingCallback and TtsSdkImpl's cancel path
                            // do.
                            InputStream in = data.body().byteStream();
                            XiaoyaLog.info("RemoteTtsRepo", "downloadTts success");
                            if (callback != null) {
                                callback.onSuccess(in);
                            }
                        } else {
                            // A missing body becomes failure -1 through this callback's own
                            // onFail, so it is logged and forwarded like a network error.
                            onFail(-1, "data.body() is null");
                        }
                    }

                    @Override
                    public void onFail(int errCode, String errMsg) {
                        XiaoyaLog.info("RemoteTtsRepo", "downloadTts fail, errorCode = " + errCode + ", errorMsg=" + errMsg);
                        if (callback != null) {
                            callback.onFail(errCode, errMsg);
                        }
                    }
                });
            }
        });
    }

}
