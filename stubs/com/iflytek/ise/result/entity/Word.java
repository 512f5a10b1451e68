/* Stand-in for the iFlytek ISE demo's result Word: one <word> node of the evaluation XML. */
package com.iflytek.ise.result.entity;

public class Word {

    /** The "content" attribute: the word text ("sil"/"fil" mark silence and filler). */
    public String content;
    /** The "total_score" attribute (English results; 0 when absent). */
    public float total_score;
}
