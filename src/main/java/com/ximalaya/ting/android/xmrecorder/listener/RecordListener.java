/*
 * Callback interface for a recorder's events. It covers lifecycle steps (prepare, start, pause,
 * stop, reset, cancel, release, finish), status codes, volume and progress values, saved-file
 * paths and file errors, plus VoiceBeautify, VoiceEffect and ValueHolder updates. Every method
 * returns void, so implementers only observe these events.
 */
package com.ximalaya.ting.android.xmrecorder.listener;

import com.ximalaya.ting.android.xmrecorder.f.ValueHolder;
import com.ximalaya.ting.android.xmrecorder.f.VoiceBeautify;
import com.ximalaya.ting.android.xmrecorder.f.VoiceEffect;

public interface RecordListener {


    void onPrepare();

    void onRelease();

    void onStatus(int status);

    void onPause2();

    void onReset();

    void onVolume(int volume);

    void onCancel();

    void onFileSaved(String savePath);

    void onFileError(String msg);

    void onProgress(int time);

    void onRecordStart();

    void onRecordStop();

    void onConfig(VoiceBeautify voiceBeautify);

    void onStatusChanged(VoiceEffect morphEffect);

    void onRecordInfo(ValueHolder valueHolder);

    void onErrorCode(int code, String file);

    void onFinish();
}
