/*
 * Details of one work: author, name, counts of comments, favorites, hot and flowers, preface,
 * intro, image, labels and its aipioneerUsername; no accessors are declared.
 */
package com.jaltalor.platform.http.bean.qiwu;

import java.util.List;

public class WorkInfo {
    private String authorName;
    private String workName;
    private long totalComment;
    private int favoriteNum;
    private long applyTime;
    private String preface;
    private String image;
    private List<String> labels;
    private int hotNum;
    private String intro;
    private int flowerNum;

    private String aipioneerUsername;
}
