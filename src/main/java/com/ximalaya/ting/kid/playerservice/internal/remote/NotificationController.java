/*
 * Shows the player's ongoing notification and keeps the service in the foreground while it is
 * posted. Each update builds a collapsed and an expanded RemoteViews; the remote controller
 * supplies the layout and fills it, guided by whether system notification text is dark. The first
 * post after start or after a cancel goes through startForeground, and later posts go through
 * notify under the same id. An idle player state or onStop cancels the notification and leaves the
 * foreground. The base class drives updates through updateState and onArtworkFetched.
 */
package com.ximalaya.ting.kid.playerservice.internal.remote;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.PlayerService;
import com.ximalaya.ting.kid.playerservice.internal.proxy.impl.DirectProxy;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;

class NotificationController extends AbstractArtworkRemote {

    /**
     * True from the startForeground call until the next cancelNotification; it decides whether an
     * update starts the foreground or only reposts.
     */
    private boolean isForeground = false;
    private NotificationManager notificationManager;

    public NotificationController(DirectProxy directProxy) {
        super(directProxy);
        notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // On API 26 and later a channel must exist before a notification is posted on it, so it is
        // made here, before onStart posts the first one.
        createChannel();
    }

    private RemoteViews buildContentView(Media media, Bitmap artwork, boolean isExpanded) {
        RemoteViews remoteViews = createRemoteViews(media, isExpanded);
        boolean isDarkText = NotificationColors.isDarkText(context);
        // The remote controller fills the views, and the dark-text flag lets it match the system
        // text color.
        getRemoteController().onSetContentView(media, playerHandle, artwork,
                remoteViews, isDarkText, isExpanded);
        return remoteViews;
    }

    private Notification buildNotification(RemoteViews contentView, RemoteViews expandedContentView) {

        NotificationCompat.Builder builder;

        if (supportsChannels()) {
            builder = new NotificationCompat.Builder(context, getRemoteController().getChannelId());
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        builder.setSmallIcon(getRemoteController().getSmallIconId());
        builder.setOngoing(true);
        builder.setCustomContentView(contentView);
        // Together with the zero vibration pattern below, only-alert-once keeps repeated updates
        // of the same notification from alerting again.
        builder.setOnlyAlertOnce(true);
        builder.setCustomBigContentView(expandedContentView);
        builder.setVibrate(new long[]{0L});
        return builder.build();
    }

    private RemoteViews createRemoteViews(Media media, boolean isExpanded) {
        int layoutId = getRemoteController()
                .getContentViewLayout(media, playerHandle,
                        NotificationColors.isDarkText(context), isExpanded);
        return new RemoteViews(context.getPackageName(), layoutId);
    }

    private void createChannel() {
        if (supportsChannels()) {
            // Low importance gives a channel without sound.
            NotificationChannel channel = new NotificationChannel(
                    getRemoteController().getChannelId(),
                    getRemoteController().getChannelName(),
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0L});
            notificationManager.createNotificationChannel(channel);
        }
    }

    private boolean supportsChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    private void updateNotification(Media media, Bitmap artwork) {
        Logger2.log(tag, "updating notification...");
        RemoteViews contentView = buildContentView(media, artwork, false);
        RemoteViews expandedContentView = buildContentView(media, artwork, true);
        Notification notification = buildNotification(contentView, expandedContentView);
        // An update after cancelNotification takes this branch again, because cancelling resets
        // the flag.
        if (!isForeground) {
            isForeground = true;
            PlayerService.getInstance().startForeground(getRemoteController().getNotificationId(),
                    notification);
        } else {
            notificationManager.notify(getRemoteController().getNotificationId(), notification);
        }
        // The start-up call passes neither media nor artwork. On devices that do not need a
        // persistent notification it is cancelled right after posting, which also ends the
        // foreground state.
        if (!DeviceUtils.needsPersistentNotification() && media == null && artwork == null) {
            cancelNotification();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateNotification(null, null);
    }

    @Override
    protected void onStop() {
        cancelNotification();
        super.onStop();
    }

    @Override
    protected void onArtworkFetched(Media media, Bitmap bitmap) {
        super.onArtworkFetched(media, bitmap);
        updateNotification(media, bitmap);
    }

    @Override
    protected void updateState(Media media, PlayerState playerState) {
        if (playerState.isIdle()) {
            cancelNotification();
            return;
        }
        // artwork is the last bitmap held by the base class; a NullPointerException while building
        // is printed and that update is skipped.
        try {
            updateNotification(media, artwork);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void cancelNotification() {
        Logger2.log(tag, "clear notification...");
        // Reset first so the next update posts through startForeground again.
        isForeground = false;
        // Passing true also removes the foreground notification; the explicit cancel covers one
        // posted with notify.
        PlayerService.getInstance().stopForeground(true);
        notificationManager.cancel(getRemoteController().getNotificationId());
    }

}
