package com.velvalix.frame.diandu.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread messages of the evaluation page: 1 checks whether the original audio reached the
 * end of the sentence (sent by ProgressTimerTask), 4 caches the audio of the next sentence.
 */
final class EvaluateHandler extends Handler {

    static final int MSG_PROGRESS = 1;
    static final int MSG_NEXT_AUDIO = 4;

    private final EvaluateActivity activity;

    EvaluateHandler(EvaluateActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing() || activity.sentences == null) {
            return;
        }
        if (msg.what == MSG_PROGRESS) {
            // The original audio holds many sentences; playback of one stops at its end time.
            if (activity.onlineListening && activity.isOnlinePlaying()
                    && activity.onlinePlayer.getCurrentPosition() >= activity.endMs) {
                activity.onlinePlayer.pause();
                activity.onlineListening = false;
                if (activity.currentIndex < activity.sentences.size()) {
                    activity.sentences.get(activity.currentIndex).setOnlineListening(false);
                }
                if (activity.sentenceAdapter != null) {
                    activity.sentenceAdapter.notifyDataSetChanged();
                }
            }
        } else if (msg.what == MSG_NEXT_AUDIO) {
            activity.new AudioCacheThread(activity.sentences).start();
        }
    }
}
