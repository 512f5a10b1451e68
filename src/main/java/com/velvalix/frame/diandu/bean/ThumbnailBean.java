/*
 * Immutable pair set once in the constructor and shown by ThumbnailAdapter through its title.
 */
package com.velvalix.frame.diandu.bean;

/**
 * 页面预览条的一项：书页序号(从 0 起)与显示的页码文字
 */
public class ThumbnailBean {
    private final int page;
    private final String title;

    public ThumbnailBean(int page, String title) {
        this.page = page;
        this.title = title;
    }

    public int getPage() {
        return page;
    }

    public String getTitle() {
        return title;
    }
}
