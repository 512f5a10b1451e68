/*
 * Mutable event holding three strings and a flag for sharing an evaluation result; every string
 * starts null and the flag false until the setters fill them.
 */
package com.velvalix.frame.diandu.event;

/**
 * 分享测评结果：测评组 JSON、上报数据 JSON、描述文字与来源
 */
public class UploadSignEvent {
    private String sentence;
    private String item_translate;
    private String des;
    /**
     * False unless setFromPcbg(true) is called.
     */
    private boolean fromPcbg;

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public String getItem_translate() {
        return item_translate;
    }

    public void setItem_translate(String item_translate) {
        this.item_translate = item_translate;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public boolean isFromPcbg() {
        return fromPcbg;
    }

    public void setFromPcbg(boolean fromPcbg) {
        this.fromPcbg = fromPcbg;
    }
}
