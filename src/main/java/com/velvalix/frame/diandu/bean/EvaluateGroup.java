/*
 * Serializable group of sentences with an id, name and page. getSentences returns the stored list
 * itself, so edits to it change the group; name and page have no setters.
 */
package com.velvalix.frame.diandu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 测评组：一组待朗读评测的句子
 */
public class EvaluateGroup implements Serializable {

    private String g_id;
    private String name;
    private int page;
    private List<EvaluateSentence> sentences;

    public String getG_id() {
        return g_id;
    }

    public void setG_id(String g_id) {
        this.g_id = g_id;
    }

    public String getName() {
        return name;
    }

    public List<EvaluateSentence> getSentences() {
        return sentences;
    }

    public void setSentences(List<EvaluateSentence> sentences) {
        this.sentences = sentences;
    }

    public int getPage() {
        return page;
    }
}
