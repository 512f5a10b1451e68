package com.ximalaya.ting.kid.fragment.story;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.xiaoya.observer.ASRResultObserver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the final recognition result into the user's answer. Results arrive on the websocket
 * thread, so the answer is handed to the main thread.
 */
class StoryAsrObserver extends ASRResultObserver {

    final InteractiveStoryFragment fragment;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    StoryAsrObserver(InteractiveStoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onASRResultReceive(String asrResult) {
        final String text;
        try {
            JSONObject json = new JSONObject(asrResult);
            if (!json.optBoolean("isEnd")) {
                return;
            }
            text = json.optString("asr");
        } catch (JSONException e) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fragment.getView() != null) {
                    fragment.sendUserInput(text, "asr");
                }
            }
        });
    }

    /**
     * The story only answers with the recognised text, so the NLU result is not used.
     */
    @Override
    public void onNluResultReceive(String payload) {
    }
}
