/*
 * Keeps pending and running tasks in copy-on-write lists, which can be iterated while other
 * threads modify them.
 */
package app.download

import java.util.concurrent.CopyOnWriteArrayList

class DownloadDispatcher(
    maxTask: Int = 3
) : TaskScheduler {
    private val pending = CopyOnWriteArrayList<DownloadTask>()
    private val running = CopyOnWriteArrayList<DownloadTask>()
}
