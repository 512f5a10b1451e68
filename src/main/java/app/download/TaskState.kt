package app.download

//  任务状态管理
enum class TaskState {
    /**
     * Declaration order fixes ordinal and compareTo, so reordering changes comparisons.
     */
    Waiting,  // 等待下载
    Started,  // 开始下载
    Downloading, // 下载中
    Canceled, //取消下载
    Failed, // 下载失败
    Succeed // 下载成功
}
