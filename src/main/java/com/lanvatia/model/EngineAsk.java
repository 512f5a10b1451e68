/*
 * Assembles an audio assessment request. Callers set the audio format values and an EngineRequest
 * on Builder, and build() copies them into a new EngineAsk that holds a nested Audio record. The
 * object exposes no getters, so its field values are its only content.
 */
package com.lanvatia.model;

import com.lanvatia.model.request.EngineRequest;

/**
 * 音频评测请求模型
 */
public class EngineAsk {

    // 【必选】音频参数
    private Audio audio;
    // 【必选】评估参数
    private EngineRequest request;
    // cloud 云端评测 local 本地评测
    private String coreProvideType = "cloud";

    private EngineAsk() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private String audioType;

        // 音频通道数
        private int channel;

        // 【必选】评估参数
        private EngineRequest request;
        // 【必选】每个采样点的字节数，2表示16位精度
        private int sampleBytes;
        // 【必选】采样率（音频每秒钟采样点数Hz）
        private int sampleRate;

        public Builder audioType(String audioType) {
            this.audioType = audioType;
            return this;
        }

        /**
         * Each call makes a new EngineAsk and Audio from the builder's current values, so one
         * builder can be reused. Nothing is checked: numeric values left unset stay 0, and an
         * unset audioType or request stays null. coreProvideType is never touched here, so every
         * built object keeps "cloud".
         */
        public EngineAsk build() {
            EngineAsk engineAsk = new EngineAsk();
            engineAsk.request = request;
            Audio audio = new Audio();
            audio.audioType = audioType;
            audio.channel = channel;
            audio.sampleBytes = sampleBytes;
            audio.sampleRate = sampleRate;
            engineAsk.audio = audio;
            return engineAsk;
        }

        public Builder channel(int channel) {
            this.channel = channel;
            return this;
        }

        public Builder request(EngineRequest request) {
            this.request = request;
            return this;
        }

        public Builder sampleBytes(int sampleBytes) {
            this.sampleBytes = sampleBytes;
            return this;
        }

        public Builder sampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }
    }

    static private class Audio {
        String audioType;
        int channel;
        int sampleBytes;
        int sampleRate;
    }
}
