/*
 * Turns ASR websocket events into ring-buffer actions and observer callbacks. On open it starts
 * the read loop that streams queued PCM, and on error it disconnects and cancels both loops. A
 * message with an nlu member is parsed as an XYOsBean, turned into an NluResult and published. Any
 * other message is parsed as an AsrResult and published as a small JSON string. It shares the
 * recorder's executor and futures with RecorderRingBuffer.
 */
package com.ximalaya.xiaoya;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.xiaoya.bean.AsrResult;
import com.ximalaya.xiaoya.bean.NluResult;
import com.ximalaya.xiaoya.callback.ConnectCallback;
import com.ximalaya.xiaoya.internal.business.asr.AsrSdkProvider;
import com.ximalaya.xiaoya.internal.business.track.ITrackSdk;
import com.ximalaya.xiaoya.internal.core.http.response.XYOsBean;
import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;
import com.ximalaya.xiaoya.internal.core.util.JsonUtils;
import com.ximalaya.xiaoya.observer.ObserverManager;

import org.json.JSONException;
import org.json.JSONObject;

final class AsrSocketListener extends ConnectCallback {

    final RecorderRingBuffer recorder;

    AsrSocketListener(RecorderRingBuffer recorder) {
        super();
        this.recorder = recorder;
    }

    @Override
    public void onOpen() {
        // Status 1 with "succeed" reports the socket as up; the ring buffer reports 0 for pending,
        // and this listener reports 2 on close and 3 on error.
        ObserverManager.onASRServiceStatusChanged(1, "succeed");
        // The read loop starts only once the socket is open, so chunks queued earlier wait in the
        // queue; cancelling first keeps one reader draining it.
        recorder.cancelReadTask();
        recorder.readFuture = recorder.executor.submit(recorder.readTask);
    }

    @Override
    public void onError(String message) {
        ObserverManager.onASRServiceStatusChanged(3, message);
        // Disconnecting and cancelling both loops interrupts any blocked queue put or take, so
        // both loops exit without sending the end packet.
        AsrSdkProvider.getSdk().disconnect();
        XiaoyaLog.info("RecorderRingBuffer", "websocket 通讯出错：" + message);
        recorder.cancelWriteTask();
        recorder.cancelReadTask();
    }

    @Override
    public void onClose(int code, String reason) {
        ObserverManager.onASRServiceStatusChanged(2, String.valueOf(code));
        XiaoyaLog.info("RecorderRingBuffer",
                "websocket close: code:" + code + ",reason:" + reason);
    }

    @Override
    public void onMessage(String text) {

        JsonObject jsonObj;
        try {
            // Parses to a tree only to test for an object and its nlu member; a non-object or
            // malformed message is dropped silently.
            JsonElement element = JsonUtils.JsonHolder.getJsonParser().parse(text);
            if (element instanceof JsonObject) {
                jsonObj = (JsonObject) element;
            } else {
                jsonObj = null;
            }
        } catch (JsonSyntaxException e) {
            jsonObj = null;
        }
        if (jsonObj == null) {
            return;
        }

        JsonElement nluObj = jsonObj.get("nlu");
        if (nluObj != null) {
            XYOsBean response = null;
            try {
                // The full text is parsed a second time into the bean; a parse failure is logged
                // at debug level and the message ignored.
                response = JsonUtils.JsonHolder.getGson().fromJson(text, XYOsBean.class);
            } catch (JsonSyntaxException e) {
                XiaoyaLog.debug("RecorderRingBuffer", "handleSocketResponse: " + e.getMessage());
            }
            if (response == null) {
                return;
            }

            NluResult nluResult = NluResult.getNluByResult(response);
            String sessionId;
            XYOsBean.SessionBean session = response.getSession();
            // A missing session or sid becomes an empty string, so the observers never receive a
            // null id.
            if (session == null || (sessionId = session.getSid()) == null) {
                sessionId = "";
            }
            ObserverManager.onNluResultReceive(sessionId, nluResult);
            // Observers get the same result twice, first as an object and then as Gson JSON.
            ObserverManager.onNluResultReceive(sessionId, JsonUtils.JsonHolder.getGson().toJson(nluResult));

            // When the write loop has already queued its last chunk, the socket is closed once the
            // NLU answer arrives.
            if (!recorder.recording) {
                AsrSdkProvider.getSdk().disconnect();
            }

            // 统计语音交互状态数据
            ITrackSdk.Holder.getIns().trackVoiceQuery(response.getSession() != null ? response.getSession().getSid() : "",
                    nluResult.getDomain(), nluResult.getIntent(), nluResult.getTTSText());

        } else {
            AsrResult asrResult = null;
            try {
                asrResult = JsonUtils.JsonHolder.getGson().fromJson(text, AsrResult.class);
            } catch (JsonSyntaxException e) {
                XiaoyaLog.debug("RecorderRingBuffer", "handleSocketResponse: " + e.getMessage());
            }
            if (asrResult == null) {
                return;
            }

            // Only the top n-best hypothesis is forwarded; a missing or empty list yields an empty
            // string, e.g. {"asr":"","isEnd":true} for an empty final result.
            String asr_nbest = "";
            if (null != asrResult.result && asrResult.result.nbest != null && !asrResult.result.nbest.isEmpty())
                asr_nbest = asrResult.result.nbest.get(0);
            // end_flag 1 marks the final result; any other value is treated as intermediate.
            boolean isEnd = 1 == asrResult.end_flag;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("asr", asr_nbest);
                jsonObject.put("isEnd", isEnd);
                ObserverManager.onASRResultReceive(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
