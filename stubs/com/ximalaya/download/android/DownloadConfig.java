/* Stand-in for the in-house download library's configuration passed to DownloadManager.init. */
package com.ximalaya.download.android;

public class DownloadConfig {

    /** How many downloads run at the same time (at least 1). */
    public int concurrency = 1;

    public DownloadConfig() {
    }
}
