/*
 * Connects the home-screen widget and the player in both directions. Incoming action broadcasts
 * reach the single receiver that init registers. Until a PlayerHandle is available, each broadcast
 * waits on a PlayerHelper listener. Once a handle is bound, the receiver forwards next, pre,
 * toggle or exit to the player, or, when nothing suitable is loaded, sets a source from the last
 * stored track or from track extras in the intent. The static senders work the other way: they
 * pack the current media's names, ids, cover, album type and navigation flags into a notify
 * broadcast, or ask widgets to update.
 */
package com.ximalaya.ting.kid.provider;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.platform.utils.GsonHelper;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.convert.PlayerControls;
import com.ximalaya.ting.kid.xmplayeradapter.media.ExemplaryCourseMedia;
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia;

/**
 * 桌面小控件的广播.
 */

public class PlayerActionBroadcastReceiver extends BroadcastReceiver {

    /**
     * Stays null until the first PlayerHelper callback delivers a handle; after that, every
     * broadcast uses it directly.
     */
    private PlayerHandle mPlayerHandle;

    /**
     * The one instance init registers, so the handle it stores serves every later widget intent.
     */
    private static PlayerActionBroadcastReceiver sReceiver;

    /**
     * Registers one receiver for the widget's action broadcasts, in this process only. Later
     * calls do nothing.
     */
    public static synchronized void init() {
        if (sReceiver != null) {
            return;
        }
        sReceiver = new PlayerActionBroadcastReceiver();
        IntentFilter filter = new IntentFilter("com.ximalaya.ting.kid.broadcast.PlayerActionBroadcastReceiver");
        // Only broadcasts from this app (the widget's pending intents) are received.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            TingApplication.getInstance().registerReceiver(sReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13, the filter is instead guarded by an app-specific permission that
            // senders must hold.
            TingApplication.getInstance().registerReceiver(sReceiver, filter,
                    TingApplication.getInstance().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }

    private void doIntent(Context context, Intent intent) {
        JaltalorLog.debug("PlayerActionBroadcastReceiver", "doIntent: mPlayerHandle", mPlayerHandle);
        // A handle, an "action" extra and a non-empty action are all required; without any one of
        // them the broadcast is dropped with no effect.
        if (mPlayerHandle == null) {
            return;
        }
        JaltalorLog.debug("PlayerActionBroadcastReceiver", "doIntent: hasExtra", intent.hasExtra("action"));
        if (!intent.hasExtra("action")) {
            return;
        }
        String action = intent.getStringExtra("action");
        JaltalorLog.debug("PlayerActionBroadcastReceiver", "doIntent: action", action);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Media currentMedia = mPlayerHandle.getCurrentMedia();
        JaltalorLog.debug("PlayerActionBroadcastReceiver", "doIntent: currentMedia", currentMedia, mPlayerHandle.getPlayerState().isStopped());
        boolean isPictureBookMedia = currentMedia instanceof ExemplaryCourseMedia;
        boolean isConcreteTrack = currentMedia instanceof ConcreteTrack && ((ConcreteTrack) currentMedia).getType() == 7;
        // Stopped exemplary courses and type-7 tracks are reloaded from the local source instead
        boolean isPictureBookStop = (((isPictureBookMedia) || isConcreteTrack) && mPlayerHandle.getPlayerState().isStopped());
        // Example: a playing ConcreteTrack of type 7 takes this branch. The same track with the
        // player stopped, or no media at all, falls through to setLocalSource, and there the
        // action string is not consulted.
        if (currentMedia != null && !isPictureBookStop) {
            handlePlayAction(action);
            return;
        }
        setLocalSource(intent, mPlayerHandle);
    }

    private void handlePlayAction(String action) {
        JaltalorLog.debug("PlayerActionBroadcastReceiver", "handlePlayAction: action", action);
        // Action strings must match the widget's extras exactly; any other value does nothing.
        switch (action) {
            case "next":
                mPlayerHandle.schedule(SchedulingType.FORWARD);
                break;
            case "pre":
                mPlayerHandle.schedule(SchedulingType.BACKWARD);
                break;
            case "toggle":
                PlayerControls.togglePlayback(mPlayerHandle);
                break;
            case "exit":
                mPlayerHandle.stop();
                break;
            default:
                break;
        }

    }

    /**
     * Stores the handle first, so broadcasts that arrive afterwards skip the listener path in
     * onReceive.
     */
    private void bindAndHandle(Context context, Intent intent, PlayerHandle playerHandle) {
        mPlayerHandle = playerHandle;
        doIntent(context, intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The lambda keeps this broadcast's context and intent and replays them once the handle
        // arrives; each broadcast received before binding adds its own listener.
        if (mPlayerHandle == null) {
            PlayerHelper.getInstance().addListener(playerHandle -> bindAndHandle(context, intent, playerHandle));
            return;
        }
        doIntent(context, intent);
    }

    /**
     * Prefers the stored last playing track, rebuilding a picture book with a new Id made from the
     * stored resource id and true. Without a stored track, it builds a ConcreteTrack from the
     * intent's extras and sets it with a second argument of 0.
     */
    public static void setLocalSource(Intent intent, PlayerHandle playerHandle) {
        Media lastPlayingTrack = (Media) TingApplication.getInstance().getDataStore().getObject("last_playing_track");
        JaltalorLog.debug("PlayerActionBroadcastReceiver", "getLocalMedia: lastPlayingTrack" + GsonHelper.toJson(lastPlayingTrack));
        Media localMedia;
        if (lastPlayingTrack != null) {
            if (lastPlayingTrack instanceof PictureBookMedia) {
                // Assumes a stored PictureBookMedia carries a PictureBookMedia.Id; any other id
                // type throws ClassCastException.
                ResId resId = ((PictureBookMedia.Id)lastPlayingTrack.getMediaId()).getResId2();
                PictureBookMedia.Id id = new PictureBookMedia.Id(resId, true);
                localMedia = new PictureBookMedia(id, ((PictureBookMedia) lastPlayingTrack).getPictureBook());
                playerHandle.setSource(localMedia);
            } else {
                playerHandle.setSource(lastPlayingTrack);
            }
        } else {
            long trackId = intent.getLongExtra("trackId", 0L);
            long albumId = intent.getLongExtra("albumId", 0L);
            JaltalorLog.debug("PlayerActionBroadcastReceiver", "getLocalMedia: trackId", trackId, "albumId", albumId);
            // Absent extras read as 0, so an intent that lacks either id leaves the player
            // untouched.
            if (trackId <= 0 || albumId <= 0) {
                return;
            }
            ConcreteTrack concreteTrack = new ConcreteTrack();
            concreteTrack.setAlbumId(albumId);
            concreteTrack.setAlbumName(intent.getStringExtra("albumName"));
            concreteTrack.setName(intent.getStringExtra("trackName"));
            concreteTrack.setCoverUrl(intent.getStringExtra("albumCoverUrl"));
            concreteTrack.setTrackId(trackId);
            localMedia = concreteTrack;
            playerHandle.setSource(localMedia, 0);
        }
    }

    /****************************************以下为 widget 广播发送********************************************/
    @SuppressLint("WrongConstant")
    public static void sendBroadcastIntent(Intent intent) {
        // setFlags replaces any flags already on the intent instead of adding to them.
        intent.setFlags(0x01000000);
        // A RuntimeException from sending is printed and swallowed, so a failed widget broadcast
        // does not reach the caller.
        try {
            TingApplication.getInstance().sendBroadcast(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * @param action 动作类型
     */
    @SuppressLint("WrongConstant")
    public static void sendPlayerNotify(String action, PlayerHandle playerHandle) {
        JaltalorLog.debug("PlayerActionBroadcastReceiver", "sendPlayerNotifyBroadcast() called with: action = [" + action + "], playerHandle = [" + playerHandle + "]");
        if (playerHandle == null) {
            return;
        }
        boolean isStop="stop".equals(action);
        Media currentMedia = playerHandle.getCurrentMedia();
        JaltalorLog.debug("PlayerActionBroadcastReceiver", "sendPlayerNotifyBroadcast: ", currentMedia);

        boolean isPictureBookMedia = currentMedia instanceof PictureBookMedia;
        boolean isExemplaryCourseMedia = currentMedia instanceof ExemplaryCourseMedia;
        boolean isConcreteTrack = currentMedia instanceof ConcreteTrack && ((ConcreteTrack)currentMedia).getUnitId() > 0;

        // albumType is 2 for a picture book, 3 for an exemplary course, 4 for a ConcreteTrack with
        // a positive unit id, and 0 for anything else, including null.
        int albumType = 0;
        if (isPictureBookMedia) {
            albumType = 2;
        } else if (isExemplaryCourseMedia) {
            albumType = 3;
        } else if (isConcreteTrack) {
            albumType = 4;
        }
        // Example: a stop notify while an exemplary course sits stopped reports albumType 0 and
        // describes the stored last playing track instead; if that track is null or another type,
        // every text field stays empty.
        if (isStop) {
            if (isExemplaryCourseMedia || isConcreteTrack) {
                if (playerHandle.getPlayerState().isStopped()) {
                    albumType = 0;
                    currentMedia = (Media) TingApplication.getInstance().getDataStore().getObject("last_playing_track");
                    JaltalorLog.debug("PlayerActionBroadcastReceiver", "getLocalMedia: lastPlayingTrack" + GsonHelper.toJson(currentMedia));
                }
            }
        }
        // These empty strings remain for any media type not handled below.
        String albumName = "";
        String trackName = "";
        String coverUrl = "";
        String albumTrackId = "";
        String trackId = "";
        if (currentMedia instanceof ConcreteTrack) {
            ConcreteTrack concreteTrack = (ConcreteTrack) currentMedia;
            albumName = concreteTrack.getAlbumName();
            trackName = concreteTrack.getDisplayTitle();
            coverUrl = concreteTrack.getCoverUrl();
            albumTrackId = String.valueOf(concreteTrack.getAlbumId());
            trackId = String.valueOf(concreteTrack.getTrackId());
        } else if (currentMedia instanceof PictureBookMedia) {
            PictureBookMedia concreteTrack = (PictureBookMedia) currentMedia;
            albumName = concreteTrack.getBookTitle();
            coverUrl = concreteTrack.getCoverImageUrl();
            trackName = concreteTrack.getBookName();
            // Ids are filled only when the media id is a PictureBookMedia.Id: the group id goes to
            // the album and the id to the track.
            if (currentMedia.getMediaId() instanceof PictureBookMedia.Id) {
                ResId resId = ((PictureBookMedia.Id) currentMedia.getMediaId()).getResId2();
                albumTrackId = String.valueOf(resId.getGroupId());
                trackId = String.valueOf(resId.getId());
            }
        } else if (currentMedia instanceof ExemplaryCourseMedia) {
            ExemplaryCourseMedia concreteTrack = (ExemplaryCourseMedia) currentMedia;
            albumName = concreteTrack.getAlbumName();
            coverUrl = concreteTrack.getCoverUrl();
            trackName = concreteTrack.getTitle();
            trackId = String.valueOf(concreteTrack.getTrackId());
            albumTrackId = String.valueOf(concreteTrack.getEntryId());
        }
        // Navigation flags come from the live handle even when the fields describe the stored
        // track.
        boolean hasPre = playerHandle.hasPrevMedia();
        boolean hasNext = playerHandle.hasNextMedia();
        Intent intent = new Intent();
        intent.setAction("com.ximalaya.ting.kid.broadcast.PlayerNotifyBroadcastReceiver");
        //数据
        intent.putExtra("albumType", albumType);
        intent.putExtra("action", action);
        intent.putExtra("albumName", albumName);
        intent.putExtra("albumId", albumTrackId);
        intent.putExtra("trackId", trackId);
        intent.putExtra("albumImageUrl", coverUrl);
        intent.putExtra("trackName", trackName);
        intent.putExtra("hasPre", hasPre);
        intent.putExtra("hasNext", hasNext);
        sendBroadcastIntent(intent);
        JaltalorLog.debug("PlayerActionBroadcastReceiver", "sendPlayerNotifyBroadcast: action", action);
    }

    /**
     * The static senders and init are all synchronized on the class, so notifies, widget updates
     * and registration run one at a time.
     */
    public synchronized static void sendStartNotify(PlayerHandle playerHandle) {
        sendPlayerNotify("start", playerHandle);
    }

    public synchronized static void sendStopNotify(PlayerHandle playerHandle) {
        sendPlayerNotify("stop", playerHandle);
    }

    /*
     * 发送广播, 刷新桌面widget
     */
    public synchronized static void sendWidgetUpdate() {
        // The update broadcast carries no component and no widget ids; only its action identifies
        // it.
        Intent intent = new Intent();
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        sendBroadcastIntent(intent);
    }
}
