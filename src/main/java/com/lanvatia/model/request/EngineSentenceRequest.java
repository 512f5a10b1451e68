/*
 * Builds an engine request for the reference text with core type en.sent.score.
 */
package com.lanvatia.model.request;

/**
 * <p/>
 * 功能描述：评测句子内核请求
 */
public class EngineSentenceRequest extends EngineRequest {

    public EngineSentenceRequest(String refText) {
        super(refText);
        coreType = "en.sent.score";
    }

}
