/*
 * Supplies the player service with what it needs to draw the playback notification and media
 * session: channel, ids, layouts, artwork, metadata and the broadcast actions that the buttons
 * send. onSetContentView fills a RemoteViews in this order: updateContentViews sets texts, cover,
 * the tap-to-open intent and theme-dependent icons. Then updatePlayPauseIcon picks play or pause
 * art from the player state, and the button click intents are bound, with the backward button
 * bound only in the big view. The broadcast PendingIntents are created on first use, kept in
 * fields and reused on later redraws. ConcreteTrack, PictureBookMedia and ExemplaryCourseMedia are
 * each mapped to title, album and cover separately, and other media fall back to empty or null
 * values.
 */
package com.ximalaya.ting.kid.xmplayeradapter;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.context.RemoteControllerAdapter;
import com.ximalaya.ting.kid.playerservice.internal.XPlayerHandle;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.xmplayeradapter.media.ExemplaryCourseMedia;
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia;
import com.ximalaya.ting.kid.xmplayeradapter.receiver.NotifyBroadcastReceiver;
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlayerControls;

public class KidRemoteControllerAdapter implements RemoteControllerAdapter {

    /**
     * Each stays null until the first bind that needs it, then is reused for every later
     * notification update.
     */
    private PendingIntent forwardIntent;
    private PendingIntent closeIntent;
    private PendingIntent toggleIntent;
    private PendingIntent backwardIntent;
    /**
     * primaryColor colours text in the normal theme and whiteColor in the other theme.
     */
    private int primaryColor;
    private int whiteColor;

    private String channelName;

    private Context context;

    /**
     * The channel name and both colours are resolved from resources once, here, not on every
     * redraw.
     */
    public KidRemoteControllerAdapter(Context context) {
        this.context = context;
        channelName = context.getString(R.string.channel_name_playing);
        whiteColor = ContextCompat.getColor(context, R.color.white);
        primaryColor = ContextCompat.getColor(context, R.color.primary);
    }

    /**
     * Returns null for media types it does not know, whereas getMediaArtworkUrl returns "" in the
     * same case.
     */
    private String resolveArtworkUrl(Media media) {
        if (media instanceof ConcreteTrack) {
            return ((ConcreteTrack) media).getCoverUrl();
        } else if (media instanceof PictureBookMedia) {
            return ((PictureBookMedia) media).getPictureBookDetail().getCoverPath();
        } else if (media instanceof ExemplaryCourseMedia) {
            return ((ExemplaryCourseMedia) media).getCoverUrl();
        } else {
            return null;
        }
    }

    /**
     * Binds close, toggle and forward first, then previous. When the player has no previous media,
     * img_pre gets no click intent from this call.
     */
    private void bindBackwardButton(RemoteViews contentViews,
                      PlayerHandle playerHandle) {
        bindControlButtons(contentViews, playerHandle);

        if (playerHandle.hasPrevMedia()) {
            Intent intent = new Intent();
            intent.setAction("com.ximalaya.ting.kid.action_backward");
            if (backwardIntent == null) {
                // With flags 0, an already existing matching PendingIntent is returned as it is.
                // All broadcasts share request code 0 and are told apart only by their intent
                // action.
                backwardIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            }
            contentViews.setOnClickPendingIntent(R.id.img_pre, backwardIntent);
        }
    }

    private void updateContentViews(RemoteViews contentViews, Media media,
                                    Bitmap bitmap, PlayerHandle playerHandle,
                                    boolean isNormalTheme, boolean isBigView) {
        Intent entryIntent = new Intent();
        entryIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        entryIntent.setClassName(context, "com.ximalaya.ting.kid.WelcomeActivity");
        entryIntent.setData(Uri.parse("itingkid://wireless" + (media != null ? "/notify_to_player" : "/notify_to_home")));
        // Request code 1 keeps this apart from the broadcasts. FLAG_UPDATE_CURRENT replaces the
        // stored data URI with the one from this latest call.
        PendingIntent entryPendingIntent = PendingIntent.getActivity(context, 1, entryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        contentViews.setOnClickPendingIntent(
                R.id.content, entryPendingIntent);

        // Defaults to empty strings, so a PictureBookMedia shows an empty name line and any other
        // media type shows empty text.
        String mediaName = "";
        String albumName = "";
        if (media != null) {
            if (media instanceof ConcreteTrack) {
                mediaName = ((ConcreteTrack) media).getDisplayTitle();
                albumName = ((ConcreteTrack) media).getAlbumName();
            } else if (media instanceof PictureBookMedia) {
                albumName = ((PictureBookMedia) media).getBookName();
            } else if (media instanceof ExemplaryCourseMedia) {
                mediaName = ((ExemplaryCourseMedia) media).getTitle();
                albumName = ((ExemplaryCourseMedia) media).getAlbumName();
            }

            contentViews.setTextViewText(R.id.tv_name, mediaName);
            contentViews.setTextViewText(R.id.tv_album, albumName);

        } else {
            contentViews.setTextViewText(R.id.tv_name,
                    context.getString(R.string.no_playing_media));
            contentViews.setTextViewText(R.id.tv_album, "");
            contentViews.setImageViewResource(R.id.img_cover, R.drawable.ic_default_cover);
        }

        if (media instanceof PictureBookMedia) {
            //图书没有play_prev_item 和 play_next_item 和 play_pause_item
            contentViews.setViewVisibility(R.id.img_next, View.INVISIBLE);
            contentViews.setViewVisibility(R.id.img_pre, View.INVISIBLE);
            contentViews.setViewVisibility(R.id.img_pause, View.INVISIBLE);
        }else{
            // Non-picture-book media set the three controls VISIBLE explicitly, not just by
            // leaving them untouched.
            contentViews.setViewVisibility(R.id.img_next, View.VISIBLE);
            contentViews.setViewVisibility(R.id.img_pre, View.VISIBLE);
            contentViews.setViewVisibility(R.id.img_pause, View.VISIBLE);
        }

        // A null bitmap leaves img_cover unchanged, which for null media is the default cover set
        // above.
        if (bitmap != null) {
            contentViews.setImageViewBitmap(R.id.img_cover, bitmap);
        }

        // The next icon switches between disabled and enabled art, using the white or pressed
        // variants when isNormalTheme is false.
        if (!playerHandle.hasNextMedia()) {
            if (!isNormalTheme) {
                contentViews.setImageViewResource(R.id.img_next, R.drawable.ic_notification_next_disable_white);
            } else {
                contentViews.setImageViewResource(R.id.img_next, R.drawable.ic_notification_next_disable);
            }
        } else {
            if (!isNormalTheme) {
                contentViews.setImageViewResource(R.id.img_next, R.drawable.ic_notification_next_pressed);
            } else {
                contentViews.setImageViewResource(R.id.img_next, R.drawable.ic_notification_next);
            }
        }

        if (!isNormalTheme) {
            contentViews.setImageViewResource(R.id.img_close, R.drawable.ic_notification_close_pressed);
        } else {
            contentViews.setImageViewResource(R.id.img_close, R.drawable.ic_notification_close);
        }

        int textColor = !isNormalTheme ? whiteColor : primaryColor;
        contentViews.setTextColor(R.id.tv_name, textColor);
        contentViews.setTextColor(R.id.tv_album, textColor);

        // The previous icon is updated only for the big view, following the same disabled/enabled
        // and theme rules as the next icon.
        if (isBigView) {
            if (!playerHandle.hasPrevMedia()) {
                if (!isNormalTheme) {
                    contentViews.setImageViewResource(R.id.img_pre, R.drawable.ic_notification_pre_disable_white);
                } else {
                    contentViews.setImageViewResource(R.id.img_pre, R.drawable.ic_notification_pre_disable);
                }
            } else {
                if (!isNormalTheme) {
                    contentViews.setImageViewResource(R.id.img_pre, R.drawable.ic_notification_prev_pressed);
                } else {
                    contentViews.setImageViewResource(R.id.img_pre, R.drawable.ic_notification_prev);
                }
            }
        }
    }

    /**
     * Close and toggle are always bound, and forward only when the player reports a next media.
     */
    private void bindControlButtons(RemoteViews contentViews,
                                    PlayerHandle playerHandle) {
        Intent intent = new Intent("com.ximalaya.ting.kid.action_close");
        if (closeIntent == null) {
            closeIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        contentViews.setOnClickPendingIntent(R.id.img_close, closeIntent);

        intent = new Intent("com.ximalaya.ting.kid.action_toggle_playing");
        if (toggleIntent == null) {
            toggleIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        contentViews.setOnClickPendingIntent(R.id.img_pause, toggleIntent);

        if (playerHandle.hasNextMedia()) {
            intent = new Intent("com.ximalaya.ting.kid.action_forward");
            if (forwardIntent == null) {
                forwardIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            contentViews.setOnClickPendingIntent(R.id.img_next, forwardIntent);
        }
    }

    private void updatePlayPauseIcon(PlayerHandle playerHandle, RemoteViews contentViews,
                                     boolean isNormalTheme, boolean isBigView) {
        // An inactive player shows the play icon and any other state shows pause, with separate
        // big and small drawables per theme.
        if (PlayerControls.isInactive(playerHandle)) {
            if (!isNormalTheme) {
                contentViews.setImageViewResource(R.id.img_pause, isBigView ? R.drawable.ic_notification_play_pressed
                        : R.drawable.ic_notification_play_small_pressed);
            } else {
                contentViews.setImageViewResource(R.id.img_pause, isBigView ? R.drawable.ic_notification_play
                        : R.drawable.ic_notification_play_small);
            }
        } else {
            if (!isNormalTheme) {
                contentViews.setImageViewResource(R.id.img_pause, isBigView ?
                        R.drawable.ic_notification_pause_pressed
                        : R.drawable.ic_notification_pause_small_pressed);
            } else {
                contentViews.setImageViewResource(R.id.img_pause, isBigView ? R.drawable.ic_notification_pause
                        : R.drawable.ic_notification_pause_small);
            }
        }
    }

    @Override
    public BroadcastReceiver getActionReceiver(XPlayerHandle player) {
        return new NotifyBroadcastReceiver(player);
    }

    @Override
    public String getChannelId() {
        return "playing";
    }

    @Override
    public String getChannelName() {
        return channelName;
    }

    @Override
    public int getContentViewLayout(Media media, XPlayerHandle player,
                                    boolean isNormalTheme, boolean isBigView) {
        if (media instanceof PictureBookMedia) {
            return isBigView ? R.layout.notificartion_big_content_view_picture_book : R.layout.notificartion_content_view_picture_book;
        }
        return isBigView ? R.layout.notificartion_big_content_view : R.layout.notificartion_content_view;
    }

    @Override
    public int getFastSeekStep() {
        return 15;
    }

    @Override
    public Bitmap getMediaArtwork(Media media) throws Exception {
        String coverUrl = resolveArtworkUrl(media);
        Drawable drawable = Glide.with(context)
                .load(coverUrl)
                .apply(new RequestOptions().override(330, 330)
                ).submit().get();
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }

    @Override
    public String getMediaArtworkId(Media media) {
        return getMediaArtworkUrl(media);
    }

    @Override
    public String getMediaArtworkUrl(Media media) {
        String coverUrl = "";
        if (media instanceof ConcreteTrack) {
            coverUrl = ((ConcreteTrack) media).getCoverUrl();
        } else if (media instanceof PictureBookMedia) {
            coverUrl = ((PictureBookMedia) media).getPictureBookDetail().getCoverPath();
        } else if (media instanceof ExemplaryCourseMedia) {
            coverUrl = ((ExemplaryCourseMedia) media).getCoverUrl();
        }
        return coverUrl;
    }

    @Override
    public MediaMetadataCompat getMediaMetadata(Media media) {
        String title = "";
        String album = "";

        if (media instanceof ConcreteTrack) {
            title = ((ConcreteTrack) media).getName();
            album = ((ConcreteTrack) media).getAlbumName();
        } else if (media instanceof PictureBookMedia) {
            title = ((PictureBookMedia) media).getBookName();
            album = "";
        } else if (media instanceof ExemplaryCourseMedia) {
            title = ((ExemplaryCourseMedia) media).getTitle();
            album = ((ExemplaryCourseMedia) media).getAlbumName();
        }
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, album)
                .build();
    }

    @Override
    public String[] getOperationActions() {
        return new String[]{"com.ximalaya.ting.kid.action_toggle_playing", "com.ximalaya.ting.kid.action_forward",
                "com.ximalaya.ting.kid.action_backward", "com.ximalaya.ting.kid.action_close"};
    }

    @Override
    public int getNotificationId() {
        return 2;
    }

    @Override
    public int getSmallIconId() {
        return R.drawable.mipush_small_notification;
    }

    @Override
    public void onSetContentView(Media media, XPlayerHandle player,
                                 Bitmap bitmap, RemoteViews contentViews,
                                 boolean isNormalTheme, boolean isBigView) {

        // Content is filled before the play/pause icon and the click bindings. In the big view,
        // bindBackwardButton already calls bindControlButtons, so it is not called twice.
        updateContentViews(contentViews, media, bitmap, player, isNormalTheme, isBigView);
        updatePlayPauseIcon(player, contentViews, isNormalTheme, isBigView);

        if (isBigView) {
            bindBackwardButton(contentViews, player);
        } else {
            bindControlButtons(contentViews, player);
        }

    }
}
