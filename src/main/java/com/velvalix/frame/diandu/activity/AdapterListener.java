/*
 * Handles the two per-sentence buttons of the sentence list by calling back into EvaluateActivity.
 * The online button pauses the original audio or starts it for that row. The offline button stops
 * the user's recording or plays the one cached in AudioCache under the sentence id. Whether
 * something is playing is asked of the activity rather than the row, so a tap while audio plays
 * stops it instead of starting the tapped row.
 */
package com.velvalix.frame.diandu.activity;

import com.velvalix.frame.diandu.adapter.SentenceAdapter;
import com.velvalix.frame.diandu.bean.EvaluateSentence;
import com.velvalix.frame.diandu.cache.AudioCache;
import com.velvalix.frame.diandu.view.ToastUtils;

import java.util.List;

/**
 * Sentence page buttons: each toggles its audio (original or the user's recording).
 */
final class AdapterListener implements SentenceAdapter.Listener {

    private final EvaluateActivity activity;
    private final List<EvaluateSentence> sentences;
    private final SentenceAdapter adapter;

    AdapterListener(EvaluateActivity activity, List<EvaluateSentence> sentences, SentenceAdapter adapter) {
        this.activity = activity;
        this.sentences = sentences;
        this.adapter = adapter;
    }

    @Override
    public void onOnlineClick(int position) {
        if (activity.isOnlinePlaying()) {
            activity.onlinePlayer.pause();
            activity.onlineListening = false;
            sentences.get(position).setOnlineListening(false);
            // Redraws the rows so the listening icon follows the flag just cleared.
            adapter.notifyDataSetChanged();
        } else {
            activity.playOnlineSentence(position);
        }
    }

    @Override
    public void onOfflineClick(int position) {
        EvaluateSentence sentence = sentences.get(position);
        if (activity.isOfflinePlaying()) {
            activity.offlinePlayer.reset();
            activity.offlineListening = false;
            sentence.setOfflineListening(false);
            adapter.notifyDataSetChanged();
            return;
        }
        String path = AudioCache.getInstance().get(sentence.getS_id());
        // A null path means no recording is cached for this sentence id, so the user is prompted
        // to record first.
        if (path == null) {
            ToastUtils.create(activity, "请先录音").show();
            return;
        }
        activity.playOfflineSentence(path, sentence);
    }
}
