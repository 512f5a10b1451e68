/*
 * Prepared handler paired with OfflineCompletionListener. It starts playback, sets the same two
 * flags that the completion handler later clears, and redraws the list so the sentence shows as
 * playing.
 */
package com.velvalix.frame.diandu.activity;

import android.media.MediaPlayer;

import com.velvalix.frame.diandu.bean.EvaluateSentence;

/**
 * Plays the user's recording of the sentence once it is ready.
 */
final class OfflinePreparedListener implements MediaPlayer.OnPreparedListener {

    private final EvaluateActivity activity;
    private final EvaluateSentence sentence;

    OfflinePreparedListener(EvaluateActivity activity, EvaluateSentence sentence) {
        this.activity = activity;
        this.sentence = sentence;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Playback starts only here, once the asynchronous prepare has finished.
        mp.start();
        activity.offlineListening = true;
        sentence.setOfflineListening(true);
        if (activity.sentenceAdapter != null) {
            activity.sentenceAdapter.notifyDataSetChanged();
        }
    }
}
