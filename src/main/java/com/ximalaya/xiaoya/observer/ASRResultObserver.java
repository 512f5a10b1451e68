package com.ximalaya.xiaoya.observer;

import com.ximalaya.xiaoya.bean.NluResult;
import com.ximalaya.xiaoya.internal.core.util.XiaoyaLog;

/**
 * Receives recognition results. Register it with XiaoyaSDK.addASRResultObserver. All methods run
 * on the websocket thread.
 */
public abstract class ASRResultObserver {

    /**
     * JSON such as {"asr":"<text>","isEnd":true}.
     */
    public abstract void onASRResultReceive(String asrResult);

    /**
     * The NLU result as JSON.
     */
    public abstract void onNluResultReceive(String payload);

    public void onNluResultReceive(String sid, NluResult nluResult) {
        XiaoyaLog.info("ASRResultObserver", "onNluResultReceive: sid=" + sid);
    }

    /**
     * Socket state: 0 pending, 1 opened, 2 closed, 3 error.
     */
    public void onASRServiceStatusChanged(int status, String message) {
        XiaoyaLog.info("ASRResultObserver", "onASRServiceStatusChanged: " + status + ", " + message);
    }
}
