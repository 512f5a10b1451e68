/*
 * Immutable record of one take, set only through the constructor; VoiceTestAdapter shows its index
 * plus one and its volume to one decimal.
 */
package com.velvalix.frame.diandu.bean;

/**
 * 一段跟读录音：序号(从 0 起)、录音文件(16kHz 单声道 16 位 PCM)与平均音量(dB)
 */
public class VoiceTestResult {

    private final int index;
    private final String filePath;
    private final double volume;

    public VoiceTestResult(int index, String filePath, double volume) {
        this.index = index;
        this.filePath = filePath;
        this.volume = volume;
    }

    public int getIndex() {
        return index;
    }

    public String getFilePath() {
        return filePath;
    }

    public double getVolume() {
        return volume;
    }
}
