/*
 * Completion handler for playing the user's own recording of one sentence. It clears the playing
 * flags on the activity and on that sentence, then redraws the list.
 */
package com.velvalix.frame.diandu.activity;

import android.media.MediaPlayer;

import com.velvalix.frame.diandu.bean.EvaluateSentence;

/**
 * The recording finished: the player is reset for the next one.
 */
final class OfflineCompletionListener implements MediaPlayer.OnCompletionListener {

    private final EvaluateActivity activity;
    private final EvaluateSentence sentence;

    OfflineCompletionListener(EvaluateActivity activity, EvaluateSentence sentence) {
        this.activity = activity;
        this.sentence = sentence;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reset puts the player back to idle, which is required before a new data source can be
        // set.
        mp.reset();
        activity.offlineListening = false;
        sentence.setOfflineListening(false);
        if (activity.sentenceAdapter != null) {
            activity.sentenceAdapter.notifyDataSetChanged();
        }
    }
}
