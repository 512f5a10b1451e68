package com.miroria.wear.xiaoyaos.nlu;

import com.miroria.wear.xiaoyaos.xiaoyasdk.bean.KidNluPayload;

/**
 * Result of a text query, on the main thread.
 */
public interface KidNluCallback {

    void onSucceed(KidNluPayload payload);

    void onFailed(int errorCode, String errorMsg);
}
