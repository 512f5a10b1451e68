/*
 * Chinese sentence request that fixes coreType to "cn.sent.raw" and res to a constant value.
 */
package com.lanvatia.model.request;

/**
 * 中文句子评测
 */
public class ChineseSentenceRequest extends EngineRequest {

    private String res;

    public ChineseSentenceRequest(String refText) {
        super(refText);
        coreType = "cn.sent.raw";
        res = "chn.snt.G4.A2";
    }
}
