/*
 * A plain pair of page name and page-instance id, both set by the constructor and publicly
 * mutable.
 */
package com.ximalaya.ting.android.xmtrace.model;

/**
 * 页面栈中的一项: 页面名与该页面实例的 pageId
 */
public class NewPageIdInfo {

    public String pageName;

    public String newPageId;

    public NewPageIdInfo(String pageName, String newPageId) {
        this.pageName = pageName;
        this.newPageId = newPageId;
    }
}
