/* Stand-in for the iFlytek ISE demo's result Sentence: one <sentence> node and its words. */
package com.iflytek.ise.result.entity;

import java.util.ArrayList;

public class Sentence {

    public ArrayList<Word> words = new ArrayList<>();
}
