/*
 * Builds the recommendation notification that NotifyService posts for one message, using the
 * message's title and text. Tapping it opens WelcomeActivity, with the message link as intent data
 * and extras that NotifyService.handleNotificationClick reads back. On Android 8 and later, a
 * silent channel with lights and vibration off is created first, and the builder is bound to it.
 */
package com.ximalaya.ting.kid.service.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.jaltalor.platform.http.bean.popmsg.PopMsgResult;
import com.ximalaya.ting.kid.WelcomeActivity;
import com.miroria.pad.tingkid.R;

public class NotificationFactory {

    /**
     * Runs before every build; the system keeps a channel that already has this id rather than
     * adding a second one.
     */
    private void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "channel_auto_notify";
            String name = "推荐通知";
            String desc = "定时推荐精彩内容~";
            NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(desc);
            channel.enableLights(false);
            channel.setVibrationPattern(null);
            channel.enableVibration(false);
            channel.setSound(null, null);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

    public Notification buildNotification(Context context, PopMsgResult.Data data, String payloadJson) {
        createChannel(context);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id must match the channel created in createChannel.
            builder = new Notification.Builder(context, "channel_auto_notify");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(data.getMsgTitle())
                .setContentText(data.getMsgText())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        // Public visibility shows the full content on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        Intent intent = new Intent(context, WelcomeActivity.class);
        if (!TextUtils.isEmpty(data.getLinkUrl())) {
            intent.setData(Uri.parse(data.getLinkUrl()));
        }
        // These three keys are the ones handleNotificationClick reads.
        intent.putExtra("fromNotification", true);
        intent.putExtra("notificationValue", payloadJson);
        intent.putExtra("notificationTitle", data.getMsgTitle());
        // Request code 0 with FLAG_UPDATE_CURRENT means a newer notification with the same link
        // overwrites the extras of the earlier pending intent, so an older notification would open
        // with the newest payload.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        Notification notification;
        // getNotification() is the older name for build() on releases before API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        return notification;
    }
}
