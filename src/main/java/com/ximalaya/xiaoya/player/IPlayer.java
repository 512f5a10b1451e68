package com.ximalaya.xiaoya.player;

/**
 * Audio player driven by the native SDK. Positions and durations are in seconds.
 */
public interface IPlayer {

    boolean play();

    boolean pause();

    boolean resume();

    boolean stop();

    /**
     * Returns the id of the new source.
     */
    int setSource(String url, int offset);

    int setSource(long inputStream, boolean loop);

    long getDuration();

    long getOffset();

    boolean seekPosition(int offset);

    void setObserver(long observer);
}
