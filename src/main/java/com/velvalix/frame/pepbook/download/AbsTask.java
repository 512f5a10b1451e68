package com.velvalix.frame.pepbook.download;

/**
 * A download task working on one download info.
 */
public abstract class AbsTask<T extends AbsDownloadInfo> {

    protected T info;

    public AbsTask(T info) {
        this.info = info;
    }

    public abstract void start();

    public abstract void pause();

    public abstract boolean resume();

    public abstract void cancel();
}
