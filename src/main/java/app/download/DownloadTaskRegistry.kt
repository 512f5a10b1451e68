package app.download

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Process-wide list of download tasks; CopyOnWriteArrayList lets register run from any thread
 * without locking.
 */
object DownloadTaskRegistry {
    private val downloadTasks = CopyOnWriteArrayList<CoroutineDownloadTask>()

    fun register(downloadTask: CoroutineDownloadTask) {
        downloadTasks.add(downloadTask)
    }
}
