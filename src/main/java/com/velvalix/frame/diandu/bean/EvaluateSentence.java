/*
 * Carries one sentence for evaluation together with its playback and scoring state. The adapters
 * read text, translation, score and lowWord, skipping empty ones, and switch button labels on the
 * two listening flags; the setters let the evaluation record results on the same object. The end
 * flag and totalScore mark the closing entry, which SentenceAdapterHD draws as a total-score card.
 */
package com.velvalix.frame.diandu.bean;

import com.iflytek.ise.result.entity.Word;

import java.io.Serializable;
import java.util.List;

/**
 * 测评句子：原文、译文、原音文件与起止时间(秒)，以及评测后的得分和低分单词
 */
public class EvaluateSentence implements Serializable {

    private String s_id;
    private String text;
    private String translate;
    private String file_path;
    private String str_date;
    private String end_date;
    /**
     * Kept as a string; null or empty means unscored, which the dots and pages test with
     * TextUtils.isEmpty.
     */
    private String score;
    private String lowWord;
    /**
     * Words are not serializable; low-score words only live for the current screen.
     */
    private transient List<Word> lowScore;
    /**
     * When true, SentenceAdapter labels the button to stop the original audio instead of playing
     * it.
     */
    private boolean onlineListening;
    private boolean offlineListening;
    /**
     * true for the closing entry appended after the real sentences (the share page).
     */
    private boolean end;
    private int totalScore;

    public EvaluateSentence() {
    }

    /**
     * For the closing entry; every other field stays null, false or 0.
     */
    public EvaluateSentence(boolean end) {
        this.end = end;
    }

    public String getS_id() {
        return s_id;
    }

    public String getText() {
        return text;
    }

    public String getTranslate() {
        return translate;
    }

    public String getFile_path() {
        return file_path;
    }

    public String getStr_date() {
        return str_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getLowWord() {
        return lowWord;
    }

    public void setLowWord(String lowWord) {
        this.lowWord = lowWord;
    }

    public List<Word> getLowScore() {
        return lowScore;
    }

    public void setLowScore(List<Word> lowScore) {
        this.lowScore = lowScore;
    }

    public boolean isOnlineListening() {
        return onlineListening;
    }

    public void setOnlineListening(boolean onlineListening) {
        this.onlineListening = onlineListening;
    }

    public boolean isOfflineListening() {
        return offlineListening;
    }

    public void setOfflineListening(boolean offlineListening) {
        this.offlineListening = offlineListening;
    }

    public boolean isEnd() {
        return end;
    }

    /**
     * 结束项上记录的整组平均分
     */
    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }
}
