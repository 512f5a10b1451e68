/*
 * Contract for a book download manager: look up info by id, set a URL getter, start a group
 * download, and check unzip state.
 */
package com.velvalix.frame.pepbook.download;

import lib.download.engine.core.url.UrlGetter;

public interface IDownloadManager<T> {

    T getDownloadInfo(String id);

    void setUrlGet(UrlGetter urlGetter);
    /**
     * 下载书本
     */
    void downloadBookGroup(String id);

    /**
     *  zip是否已解压
     */
    boolean isUnzip(String id);
}
