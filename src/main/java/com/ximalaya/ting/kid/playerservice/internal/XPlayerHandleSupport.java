/*
 * Extra playback controls on top of PlayerHandle: play, loading data sources or a given channel,
 * pausing with a now flag, and clearing the notification.
 */
package com.ximalaya.ting.kid.playerservice.internal;

import com.ximalaya.ting.kid.playerservice.model.Channel;

public interface XPlayerHandleSupport {
    void play();

    void loadDataSources();

    void loadChannel(Channel channel);

    void pause(boolean now);

    void clearNotification();
}
