/*
 * Supplies what the media session and notification need. This covers metadata for a media, and its
 * artwork as an id, a URL or a loaded bitmap that may throw. It also covers the notification
 * channel name and id, the small icon and notification id, and a receiver bound to a player handle
 * with its operation actions. Last come a content layout and its binding, chosen by playing and
 * small-size flags, and a fast-seek step.
 */
package com.ximalaya.ting.kid.playerservice.context;

import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.support.v4.media.MediaMetadataCompat;
import android.widget.RemoteViews;

import com.ximalaya.ting.kid.playerservice.internal.XPlayerHandle;
import com.ximalaya.ting.kid.playerservice.model.Media;

public interface RemoteControllerAdapter {

    MediaMetadataCompat getMediaMetadata(Media media);

    String getMediaArtworkId(Media media);

    Bitmap getMediaArtwork(Media media) throws Exception;

    String getMediaArtworkUrl(Media media);

    String getChannelName();

    String getChannelId();

    int getSmallIconId();

    BroadcastReceiver getActionReceiver(XPlayerHandle playerHandle);

    String[] getOperationActions();

    int getContentViewLayout(Media media, XPlayerHandle playerHandle, boolean playing, boolean isSmall);

    void onSetContentView(Media media, XPlayerHandle playerHandle, Bitmap mediaArtwork, RemoteViews remoteViews, boolean playing, boolean isSmall);

    int getNotificationId();

    int getFastSeekStep();

}
