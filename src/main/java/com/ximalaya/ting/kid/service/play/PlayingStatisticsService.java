/*
 * Tracks how each media item is played and, when it ends, sends a "played" analytics event and
 * saves a play record for upload. init() must run first: it stores the application and account
 * service, waits for a player handle, and registers a screen on/off receiver. Once a handle
 * exists, the progress listener counts ticks and records positions, and the state listener
 * switches currentMedia and resets counters. Any end event goes through finishPlay into
 * reportPlay, which reads the shared counters and segment list. reportPlay also rewrites the
 * static OldPlayState fields that tag the next record.
 */
package com.ximalaya.ting.kid.service.play;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.analytics.PlaySource;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.network.NetworkUtils;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.playerservice.PlayerHandle;
import com.ximalaya.ting.kid.playerservice.PlayerHelper;
import com.ximalaya.ting.kid.playerservice.listener.PlayerListener;
import com.ximalaya.ting.kid.playerservice.listener.SizeListener;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.provider.PlayerActionBroadcastReceiver;
import com.ximalaya.ting.kid.service.play.record.UploadRecordsManager;
import com.ximalaya.ting.kid.service.play.record.bean.StoredPlayRecord;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.media.ExemplaryCourseMedia;
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责处理播放及相关数据统计，单例
 */
public class PlayingStatisticsService {

    private Application application;
    private AccountService accountService;
    private PlayerHandle playerHandle;

    /**
     * Wall-clock milliseconds, set in onScheduling and sent as the event's startAt.
     */
    private long startAt; // 开始时间
    /**
     * Counts progress callbacks with a non-zero position since the last reset; compared against 10
     * to decide a long play.
     */
    private int playDuration; //当播放时长（秒数）
    /**
     * Same ticks as playDuration, but only while screenOff is false; reported as durationVideo for
     * picture books.
     */
    private int activeDuration; // 活跃时长（秒数）
    /**
     * Captured once per media from playerHandle.getInitPosition(); the started flag stops it being
     * overwritten.
     */
    private int startPosition; // 起播位置
    /**
     * Last positive progress position, in the player's raw units; scaled by 1000 only when read
     * for picture books.
     */
    private int lastPosition; // 播放位置
    private boolean started = false;
    private boolean screenOff = false; // 屏幕息屏
    /**
     * Segments added through addRecord; only reported for picture books, and cleared after every
     * reportPlay.
     */
    private List<PlaySegment> records = new ArrayList<>();
    private Media currentMedia;

    private int progressCount;
    /**
     * Never reset here, so it accumulates long plays for the life of the process.
     */
    private int longPlayCount;
    /**
     * Optional; when set, its root item and page are attached to every later event until replaced.
     */
    private PlaySource playSource;

    /**
     * Private so the only instance comes from SingletonHolder via getInstance().
     */
    private PlayingStatisticsService() {
    }

    public static PlayingStatisticsService getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * One marked point in a play, serialized into the NextTime and NextAt properties.
     */
    public static class PlaySegment {
        public final int index;
        public final long timestamp;
        public int position;

        /**
         * Stores index one greater than the argument, so index 0 appears as 1 in the built
         * strings; timestamp is the wall-clock time at construction, and position is filled in
         * later by addRecord.
         */
        public PlaySegment(int index, long duration, long timestamp) {
            this.index = index + 1;
            this.timestamp = System.currentTimeMillis();
        }

        public PlaySegment setPosition(int position) {
            this.position = position;
            return this;
        }
    }

    /**
     * The JVM initializes this holder class, and so the instance, on the first getInstance() call.
     */
    private static class SingletonHolder {
        public static final PlayingStatisticsService instance = new PlayingStatisticsService();
    }

    public int getLongPlayCount() {
        return longPlayCount;
    }

    /**
     * Only flips screenOff; other actions leave it unchanged, so activeDuration stops growing
     * while the screen is off.
     */
    private class ScreenStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                screenOff = false;
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                screenOff = true;
            }
        }
    }

    /**
     * Called on each progress update from the player handle.
     */
    private SizeListener progressListener = new SizeListener() {
        @Override
        public void onSizeChanged(int position, int totalSize) {
            // Zero and negative positions never overwrite lastPosition, so the last real position
            // survives a reset to 0.
            if (position > 0) {
                lastPosition = position;
            }
            // Any non-zero position counts as one tick toward playDuration, progressCount and the
            // per-album activity count.
            if (position != 0) {
                playDuration++;
                progressCount++;
                if (currentMedia != null) {
                    ActivityPlayStatistics.getInstance().countPlay(getAlbumId(currentMedia));
                }

                if (!screenOff) {
                    activeDuration++;
                }
            }
            // Captures the start position once per media, on the first callback after a reset.
            if (startPosition == 0 && !started && currentMedia != null) {
                // For a picture book, a zero position is ignored so the start is taken from a
                // later, non-zero callback.
                if (currentMedia instanceof PictureBookMedia && position == 0) {
                    return;
                }
                startPosition = playerHandle.getInitPosition();
                started = true;
                Logger2.log("PlayingStatisticsService", "play start time: " + startPosition);

                // Picture book start values are divided by 1000 to match its scaled end position,
                // e.g. 15000 becomes 15.
                if (currentMedia instanceof PictureBookMedia) {
                    startPosition /= 1000;
                }
            }
        }
    };

    private PlayerListener playerListener = new PlayerListener() {

        // Fires when a new media is about to be scheduled.
        @Override
        public void onScheduling() {
            // With no current media (first play or after finishPlay) only the start time is
            // stamped; nothing needs counting.
            if (currentMedia == null) {
                startAt = System.currentTimeMillis();
                return;
            }
            // Reached when the previous media was replaced without an end event: it is counted as
            // long if over 10 ticks and reset without being reported.
            if (playDuration > 10) {
                longPlayCount++;
            }

            playDuration = 0;
            activeDuration = 0;
            startPosition = 0;
            startAt = System.currentTimeMillis();
            started = false;
        }

        // Each end callback goes through finishPlay; since finishPlay clears currentMedia, a
        // completion followed by onAllComplete reports only once.
        @Override
        public void onError(Media media, PlayerError error) {
            finishPlay();
        }

        @Override
        public void onComplete(Media media) {
            finishPlay();
        }

        @Override
        public void onAllComplete() {
            finishPlay();
        }

        @Override
        public void onPlayerStateChanged(PlayerState currState) {
            super.onPlayerStateChanged(currState);
            updatePlayerActions(currState);
        }

        // lastPosition is reset here so the new media's progress starts from 0; the other counters
        // were reset in onScheduling.
        @Override
        public void onScheduled(Media media) {
            currentMedia = media;
            lastPosition = 0;
        }

        @Override
        public void onStopped(Media media) {
            finishPlay();
        }
    };

    /**
     * Reports the current media, counts a long play if over 10 ticks, then resets per-media state.
     */
    private void finishPlay() {
        if (currentMedia == null) {
            return;
        }
        reportPlay();
        if (playDuration > 10) {
            longPlayCount++;
        }

        playDuration = 0;
        activeDuration = 0;
        // Clearing the media makes later end callbacks and reportPlay return early until
        // onScheduled sets a new one.
        currentMedia = null;
        startPosition = 0;
        started = false;
    }

    /**
     * Like the other getters below, this branches on the three known media types and falls back to
     * a neutral value ("", -1, 0 or false) for any other type.
     */
    private String getAlbumTitle(Media media) {
        if (media instanceof ConcreteTrack) {
            return ((ConcreteTrack)media).getAlbumName();
        } else if (media instanceof PictureBookMedia) {
            return ((PictureBookMedia)media).getBookTitle();
        } else if (media instanceof ExemplaryCourseMedia) {
            return ((ExemplaryCourseMedia)media).getAlbumName();
        } else {
            return "";
        }
    }

    private String getCoverUrl(Media media) {
        if (media instanceof ConcreteTrack) {
            return ((ConcreteTrack)media).getCoverUrl();
        } else if (media instanceof PictureBookMedia) {
            return ((PictureBookMedia)media).getCoverImageUrl();
        } else if (media instanceof ExemplaryCourseMedia) {
            return ((ExemplaryCourseMedia)media).getCoverUrl();
        } else {
            return "";
        }
    }

    /**
     * For a picture book the track id is the id of its second resource id.
     */
    private long getTrackId(Media media) {
        if (media instanceof ConcreteTrack) {
            return ((ConcreteTrack)media).getTrackId();
        } else if (media instanceof PictureBookMedia) {
            return ((PictureBookMedia)media).getMediaId().getResId2().getId();
        } else if (media instanceof ExemplaryCourseMedia) {
            return ((ExemplaryCourseMedia)media).getTrackId();
        } else {
            return -1;
        }
    }

    private int getTrackDuration(Media media) {
        if (media instanceof ConcreteTrack) {
            return (int)((ConcreteTrack)media).getDuration();
        } else if (media instanceof PictureBookMedia) {
            return (int)((PictureBookMedia)media).getDuration4();
        } else if (media instanceof ExemplaryCourseMedia) {
            return ((ExemplaryCourseMedia)media).getDuration();
        } else {
            return 0;
        }
    }

    /**
     * The album id is the group id of the media's resource id; for a picture book, the second
     * resource id.
     */
    private long getAlbumId(Media media) {
        if (media instanceof ConcreteTrack) {
            return ((ConcreteTrack)media).getAlbumId();
        } else if (media instanceof PictureBookMedia) {
            return ((PictureBookMedia)media).getMediaId().getResId2().getGroupId();
        } else if (media instanceof ExemplaryCourseMedia) {
            return ((ExemplaryCourseMedia.Id)media.getMediaId()).getResId().getGroupId();
        } else {
            return -1;
        }
    }

    private String getMediaName(Media media) {
        if (media instanceof ConcreteTrack) {
            return ((ConcreteTrack)media).getDisplayTitle();
        } else if (media instanceof PictureBookMedia) {
            return ((PictureBookMedia)media).getBookName();
        } else if (media instanceof ExemplaryCourseMedia) {
            return ((ExemplaryCourseMedia)media).getTitle();
        } else {
            return "";
        }
    }

    /**
     * Tracks and picture books count as free when their type value is 0; exemplary courses report
     * it directly.
     */
    private boolean isFreeMedia(Media media) {
        if (media instanceof ConcreteTrack) {
            return ((ConcreteTrack)media).getType() == 0;
        } else if (media instanceof PictureBookMedia) {
            return ((PictureBookMedia)media).getVipType2() == 0;
        } else if (media instanceof ExemplaryCourseMedia) {
            return ((ExemplaryCourseMedia)media).isFree();
        } else {
            return false;
        }
    }

    /**
     * Only ConcreteTrack can be local, when its source is 1 or 2; any other media counts as
     * online.
     */
    private boolean isLocalPlay(Media media) {
        if (media instanceof ConcreteTrack) {
            int playSource = ((ConcreteTrack)media).getSource();
            return playSource == 1 || playSource == 2;
        } else {
            return false;
        }
    }

    /**
     * Each created handle replaces playerHandle and gets both listeners, so all later callbacks
     * and notify broadcasts use the latest handle.
     */
    private void onPlayerHandleCreated2(PlayerHandle handle) {
        playerHandle = handle;
        Log.w("TingTest", "PlayingStatisticsService onPlayerHandleCreated() " + playerHandle);
        playerHandle.addPlayerStateListener(playerListener);
        playerHandle.addProgressListener(progressListener);
    }
    /**
     * Kept in a field so one listener instance is registered with PlayerHelper.
     */
    private PlayerHelper.OnPlayerHandleCreatedListener handleCreatedListener = this::onPlayerHandleCreated2;

    /**
     * Builds and sends the analytics event, then stores a play record for upload, all from the
     * current per-media counters.
     */
    private void reportPlay() {
        if (currentMedia == null) return;
        Account account = accountService.getCurrentAccount();
        // A missing account is reported as non-VIP.
        boolean isVip = account != null && account.isVip();
        long trackId = getTrackId(currentMedia);
        long albumId = getAlbumId(currentMedia);
        int isLocal = isLocalPlay(currentMedia) ? 1 : 0;
        boolean isFree = isFreeMedia(currentMedia);
        // End time uses the greater of the last and start positions, so a seek backwards never
        // yields an end before the start.
        Event event = new Event()
                .setServiceId("played")
                .setPlayEndTime(TimeUtils.formatTime(getPlayEndPosition(currentMedia)))
                .setPlayStartTime(TimeUtils.formatTime(startPosition))
                .setStartAt(startAt)
                .setEndAt(System.currentTimeMillis())
                .setOffline(!NetworkUtils.isNetworkAvailable(application))
                .setPlayDuration(playDuration)
                .setTrackId(trackId)
                .setAlbumId(albumId)
                .setPlayLocal(isLocal != 0)
                .setTrackDuration(getTrackDuration(currentMedia))
                .setIsVip(isVip)
                .setPlayProgress(String.valueOf(getPlayProgress(currentMedia)));
        event.setIsFree(isFree);

        if (currentMedia instanceof PictureBookMedia) {
            // The size check is required: the build methods delete a trailing character, and on an
            // empty builder deleteCharAt(-1) throws.
            if(records.size() != 0){
                event.setProp("NextTime", buildNextTime())
                        .setProp("NextAt", buildNextAt());
            }

            event.setProp("durationVideo", activeDuration);
        }
        if (playSource != null) {
            event.setRootItem(playSource.getRootItem()).setRootPage(playSource.getRootPage());
        }
        event.send();

        StoredPlayRecord storedRecord = new StoredPlayRecord();
        storedRecord.setTrackId(String.valueOf(trackId));
        storedRecord.setAlbumId(String.valueOf(albumId));
        storedRecord.setStartedAt(System.currentTimeMillis());
        storedRecord.setPlayType((byte) isLocal);
        storedRecord.setUploadState((byte) 0);
        // If the state map has entries and its active flag is true, this record is tagged with
        // reserveInt1 7 and the stored text; the map is then set up for the next record from the
        // voice flag, session id and album id.
        if (OldPlayState.stateMap != null && OldPlayState.stateMap.size() > 0) {
            if ((Boolean) OldPlayState.stateMap.get(OldPlayState.activeKey)) {
                storedRecord.setReserveInt1(7);
                if (!TextUtils.isEmpty((String) OldPlayState.stateMap.get(OldPlayState.textKey))) {
                    storedRecord.setReserveText1((String) OldPlayState.stateMap.get(OldPlayState.textKey));
                }

                // Voice play of a different album with a session keeps the map active with the
                // session as text; same album without voice stays active with empty text;
                // otherwise without voice it is turned off and albumId cleared. Voice play of the
                // same album, or without a session, leaves the map unchanged.
                if (OldPlayState.isFromVoice && !OldPlayState.albumId.equals(String.valueOf(albumId)) && !TextUtils.isEmpty(OldPlayState.sessionId)) {
                    OldPlayState.stateMap.put(OldPlayState.typeKey, 7);
                    OldPlayState.stateMap.put(OldPlayState.textKey, OldPlayState.sessionId);
                    OldPlayState.stateMap.put(OldPlayState.activeKey, Boolean.TRUE);
                } else if (OldPlayState.albumId.equals(String.valueOf(albumId)) && !OldPlayState.isFromVoice) {
                    OldPlayState.stateMap.put(OldPlayState.typeKey, 7);
                    OldPlayState.stateMap.put(OldPlayState.activeKey, Boolean.TRUE);
                    OldPlayState.stateMap.put(OldPlayState.textKey, "");
                } else if (!OldPlayState.isFromVoice) {
                    OldPlayState.stateMap.put(OldPlayState.typeKey, 0);
                    OldPlayState.stateMap.put(OldPlayState.activeKey, Boolean.FALSE);
                    OldPlayState.albumId = "";
                }
            } else {
                if (OldPlayState.isFromVoice) {
                    OldPlayState.stateMap.put(OldPlayState.typeKey, 7);
                    OldPlayState.stateMap.put(OldPlayState.textKey, OldPlayState.sessionId);
                    OldPlayState.stateMap.put(OldPlayState.activeKey, Boolean.TRUE);
                } else {
                    OldPlayState.stateMap.put(OldPlayState.typeKey, 0);
                    OldPlayState.stateMap.put(OldPlayState.activeKey, Boolean.FALSE);
                    OldPlayState.stateMap.put(OldPlayState.textKey, "");
                    OldPlayState.albumId = "";
                }
            }
        } else {
            if (OldPlayState.isFromVoice) {
                OldPlayState.stateMap.put(OldPlayState.typeKey, 7);
                OldPlayState.stateMap.put(OldPlayState.textKey, OldPlayState.sessionId);
                OldPlayState.stateMap.put(OldPlayState.activeKey, Boolean.TRUE);
            } else {
                OldPlayState.stateMap.put(OldPlayState.typeKey, 0);
                OldPlayState.stateMap.put(OldPlayState.activeKey, Boolean.FALSE);
                OldPlayState.stateMap.put(OldPlayState.textKey, "");
                OldPlayState.albumId = "";
            }
        }

        // The voice flag and session apply to one report only, so they are cleared after every
        // call.
        OldPlayState.sessionId = "";
        OldPlayState.isFromVoice = false;
        storedRecord.setTitle(getMediaName(currentMedia));
        storedRecord.setTrackTotal(getTrackDuration(currentMedia));
        storedRecord.setFileSize(0);
        storedRecord.setArtist("");
        // The url field holds the track id as text, not an address.
        storedRecord.setUrl(String.valueOf(trackId));
        storedRecord.setImgUrl(getCoverUrl(currentMedia));
        storedRecord.setAlbumTitle(getAlbumTitle(currentMedia));
        // playedSecs is the last position, divided by 1000 for picture books.
        storedRecord.setPlayedSecs(getPlayProgress(currentMedia));
        storedRecord.setDuration(playDuration);
        UploadRecordsManager.getInstance(application).saveAndUpload(storedRecord);

        // Segments belong to one media, so they are dropped once reported or skipped.
        records.clear();
    }

    /**
     * Joins segments as index-timestamp pairs separated by "&", e.g. segments 1 at 1000 and 2 at
     * 2000 give "1-1000&2-2000"; the caller must ensure the list is non-empty.
     */
    private String buildNextAt() {
        StringBuilder nextAtBuilder = new StringBuilder();
        for (PlaySegment segment : records) {
            nextAtBuilder.append(segment.index)
                    .append("-")
                    .append(segment.timestamp)
                    .append("&");
        }
        nextAtBuilder.deleteCharAt(nextAtBuilder.length() - 1);
        return nextAtBuilder.toString();
    }

    /**
     * Same layout as buildNextAt but with each position divided by 1000 before formatting, e.g.
     * 65000 is passed as 65.
     */
    private String buildNextTime() {
        StringBuilder nextTimeBuilder = new StringBuilder();
        for (PlaySegment segment : records) {
            nextTimeBuilder.append(segment.index)
                    .append("-")
                    .append(TimeUtils.formatTime(segment.position / 1000))
                    .append("&");
        }
        nextTimeBuilder.deleteCharAt(nextTimeBuilder.length() - 1);
        return nextTimeBuilder.toString();
    }

    /**
     * Integer division truncates, e.g. a picture book lastPosition of 42500 gives 42.
     */
    private int getPlayProgress(Media media) {
        if (media instanceof PictureBookMedia) {
            return lastPosition / 1000;
        } else {
            return lastPosition;
        }
    }

    /**
     * Returns the greater of the scaled last position and startPosition, e.g. start 30 and last
     * 25000 for a picture book gives 30.
     */
    private int getPlayEndPosition(Media media) {
        if (media instanceof PictureBookMedia) {
            return lastPosition / 1000 > startPosition ? lastPosition / 1000 : startPosition;
        }
        return lastPosition > startPosition ? lastPosition : startPosition;
    }

    /**
     * Paused, stopped and idle states send a stop notification, playing sends a start
     * notification, and any other state sends nothing.
     */
    private void updatePlayerActions(PlayerState currState) {
        if (currState.isPaused()
                || currState.isStopped()
                || currState.isIdle()) {
            PlayerActionBroadcastReceiver.sendStopNotify(playerHandle);
        } else if (currState.isPlaying()) {
            PlayerActionBroadcastReceiver.sendStartNotify(playerHandle);
        }
    }

    private void registerScreenReceiver() {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered on the application context, so it lives as long as the process.
        application.registerReceiver(new ScreenStateReceiver(), screenFilter);
    }

    public PlayingStatisticsService setPlaySource(PlaySource playSource) {
        this.playSource = playSource;
        return this;
    }

    /**
     * Must be called before playback; the listeners and receiver registered here drive every
     * statistic.
     */
    public void init() {
        application = TingApplication.getAppContext();
        accountService = TingApplication.getInstance().getServiceManager().getAccountService();
        PlayerHelper.getInstance().addListener(handleCreatedListener);
        registerScreenReceiver();
    }

    /**
     * Stamps the segment with the current lastPosition at call time, so call it at the moment
     * being marked.
     */
    public PlayingStatisticsService addRecord(PlaySegment segment) {
        records.add(segment.setPosition(lastPosition));
        return this;
    }
}
