/*
 * Base for assessment requests, holding the reference text, a rank fixed at 100 with no setter,
 * and coreType.
 */
package com.lanvatia.model.request;

/**
 * 音频引擎请求模型
 */
public abstract class EngineRequest {

    // 【必选】评测类型
    protected String coreType;
    // 【必选】录制对照文本
    private String refText;
    private int rank = 100;

    public EngineRequest(String refText) {
        this.refText = refText;
    }

    /**
     * Returns null unless a subclass constructor assigns coreType, as each shown subclass does
     * after calling super.
     */
    public String getCoreType() {
        return coreType;
    }

    public String getRefText() {
        return refText;
    }

    public void setRefText(String refText) {
        this.refText = refText;
    }
}
