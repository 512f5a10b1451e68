package com.ximalaya.ting.kid.service.download;

import com.ximalaya.download.android.DownloadManager;

/**
 * Written from its one caller: TingApplication calls init() once privacy is granted and the
 * privacy-gated tasks have run. Only then does the download queue start the tasks waiting in it.
 */
public final class DownloadCallbackAdapter {

    private DownloadCallbackAdapter() {
    }

    public static void init() {
        DownloadManager.getInstance().init(null);
    }
}
