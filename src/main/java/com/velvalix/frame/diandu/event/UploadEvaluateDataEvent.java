/*
 * Mutable event whose one string field is null until setEvaluateData fills it.
 */
package com.velvalix.frame.diandu.event;

/**
 * 测评数据(PlayTrackInfo 的 JSON)，由接入方上报
 */
public class UploadEvaluateDataEvent {
    private String evaluateData;

    public String getEvaluateData() {
        return evaluateData;
    }

    public void setEvaluateData(String evaluateData) {
        this.evaluateData = evaluateData;
    }
}
