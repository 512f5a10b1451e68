/* Stand-in for the in-house download library's callback through which a DownloadDataSource hands back stored tasks. */
package com.ximalaya.download.android;

import java.util.List;

public interface LoadDataCallback {

    /**
     * @param tasks   stored tasks, finished and unfinished
     * @param hasMore true when the source will call again with further tasks
     */
    void onLoadData(List<DownloadTask> tasks, boolean hasMore);
}
