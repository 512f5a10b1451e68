/*
 * Clears the playing state when the original audio file reaches its own end. Usually
 * EvaluateHandler pauses it earlier, at endMs.
 */
package com.velvalix.frame.diandu.activity;

import android.media.MediaPlayer;

/**
 * The original audio ended before the sentence's end time was reached.
 */
final class OnlineCompletionListener implements MediaPlayer.OnCompletionListener {

    private final EvaluateActivity activity;
    private final int index;

    OnlineCompletionListener(EvaluateActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        activity.onlineListening = false;
        // The index is the sentence captured when playback began. The check covers a sentence list
        // that is null or shorter than that.
        if (activity.sentences != null && index < activity.sentences.size()) {
            activity.sentences.get(index).setOnlineListening(false);
        }
        if (activity.sentenceAdapter != null) {
            activity.sentenceAdapter.notifyDataSetChanged();
        }
    }
}
