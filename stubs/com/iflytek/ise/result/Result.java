/* Stand-in for the iFlytek ISE demo's evaluation Result: language ("cn"/"en"), overall score and sentences. */
package com.iflytek.ise.result;

import com.iflytek.ise.result.entity.Sentence;

import java.util.ArrayList;

public class Result {

    /** The "lan" attribute of the category node: "cn" or "en". */
    public String language;
    /** The "total_score" attribute of the scored node under <rec_paper>. */
    public float total_score;
    public ArrayList<Sentence> sentences = new ArrayList<>();
}
