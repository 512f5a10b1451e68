/*
 * Empty callbacks for channel events on a Media: selection, a switch between two Channels, an
 * error, preparation and release. Every method is a no-op, so a subclass overrides only the events
 * it needs.
 */
package com.ximalaya.ting.kid.playerservice.listener;

import com.ximalaya.ting.kid.playerservice.model.Channel;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;

public class ChannelListener {
    public void onChannelSelected(Media media, Channel channel) {

    }

    public void onChannelSwitched(Media media, Channel toChannel, Channel fromChannel) {

    }

    public void onChannelError(Media media, Channel channel, PlayerError error) {

    }

    public void onChannelPrepared(Media media, Channel channel) {

    }

    public void onChannelReleased(Media media, Channel channel) {

    }
}
