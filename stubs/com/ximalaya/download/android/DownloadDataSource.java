/* Stand-in for the in-house download library's persistence hook: the app stores tasks, the manager asks it to load and save them. */
package com.ximalaya.download.android;

import java.util.List;

public interface DownloadDataSource {

    void loadData(LoadDataCallback callback);

    boolean saveTask(DownloadTask task);

    boolean saveTasks(List<DownloadTask> tasks);

    boolean deleteTask(DownloadTask task);

    boolean deleteTasks(List<DownloadTask> tasks);
}
