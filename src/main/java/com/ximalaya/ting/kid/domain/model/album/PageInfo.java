package com.ximalaya.ting.kid.domain.model.album;

/**
 * 选集: one page of an album's track list, numbered from 1, covering tracks start to end.
 */
public class PageInfo {

    public int page;
    private int start;
    private int end;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * The track range as shown to the user, e.g. "1~20".
     */
    public String getPageInfo() {
        return start + "~" + end;
    }
}
