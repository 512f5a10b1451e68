/*
 * Turns evaluation groups and sentences into upload data. It checks that a group's sentences all
 * have scores, builds a PlayTrackInfo with one TracksData per sentence, converts engine word
 * results into word scores, and serialises a scored group to JSON with Gson. The sentence list
 * ends with a blank end item, which isAllEvaluated skips by its position and buildPlayInfo skips
 * by its end flag.
 */
package com.velvalix.frame.diandu.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.iflytek.ise.result.entity.Word;
import com.velvalix.frame.diandu.bean.EvaluateGroup;
import com.velvalix.frame.diandu.bean.EvaluateSentence;
import com.velvalix.frame.diandu.bean.PlayTrackInfo;
import com.velvalix.frame.diandu.bean.TracksData;
import com.velvalix.frame.diandu.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 测评数据
 */
public class EvaluateUtil {

    /**
     * True when every sentence but the appended blank last one has a score.
     */
    public static boolean isAllEvaluated(List<EvaluateSentence> sentences) {
        // Fewer than two entries means there is no real sentence besides the end item, so nothing
        // counts as evaluated. With size 3, only indexes 0 and 1 are checked.
        if (sentences == null || sentences.size() < 2) {
            return false;
        }
        for (int i = 0; i < sentences.size() - 1; i++) {
            // A null or empty score string counts as not scored.
            if (TextUtils.isEmpty(sentences.get(i).getScore())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Upload data of the group with one track per sentence, in sentence order.
     */
    public static PlayTrackInfo buildPlayTrackInfo(EvaluateGroup group, String bookId, String chapterId) {
        // Unlike buildPlayInfo, this includes every sentence, the end item too, and sets no
        // scores.
        PlayTrackInfo info = new PlayTrackInfo(bookId, chapterId, group.getG_id());
        if (group.getSentences() != null) {
            for (EvaluateSentence sentence : group.getSentences()) {
                info.getTracks().add(new TracksData(sentence.getS_id(), sentence.getText()));
            }
        }
        return info;
    }

    public static List<TracksData.WordScore> convertWords(List<Word> words) {
        List<TracksData.WordScore> list = new ArrayList<>();
        if (words != null) {
            for (Word word : words) {
                // Keeps each word's text and total score, in the engine's order.
                list.add(new TracksData.WordScore(word.content, word.total_score));
            }
        }
        return list;
    }

    /**
     * Upload data (JSON) of the current book's group, with each evaluated sentence's score; the
     * end item is left out.
     */
    public static String buildPlayInfo(EvaluateGroup group) {
        // The book id comes from AppConfig, and the chapter is left null.
        PlayTrackInfo info = new PlayTrackInfo(AppConfig.bookId, null, group.getG_id());
        if (group.getSentences() != null) {
            for (EvaluateSentence sentence : group.getSentences()) {
                if (sentence.isEnd()) {
                    continue;
                }
                TracksData track = new TracksData(sentence.getS_id(), sentence.getText());
                if (!TextUtils.isEmpty(sentence.getScore())) {
                    // The score text is parsed as a decimal and truncated toward zero, so "87.9"
                    // becomes 87; text that is not a number throws NumberFormatException.
                    track.setScore((int) Double.parseDouble(sentence.getScore()));
                }
                info.getTracks().add(track);
            }
        }
        return new Gson().toJson(info);
    }
}
