/*
 * Answers read-only queries from the widget side through three URI paths. One returns the current
 * or last played track with its play state and navigation flags, one returns a recommended album
 * and its track, and one reports whether a given track finished downloading. Each answer is a
 * one-row MatrixCursor, or null when there is nothing to report. Play info falls back to the track
 * stored under last_playing_track, and the recommendation query blocks its caller until an
 * asynchronous use case reports back.
 */
package com.ximalaya.ting.kid.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.JaltalorLog;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.data.DataStore;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.album.NewerRecommendAlbumInfo;
import com.ximalaya.ting.kid.domain.model.track.DownloadTrack;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.domain.rx.DomainContext;
import com.ximalaya.ting.kid.domain.rx.recommend.NewerRecommendAlbumUseCase;
import com.ximalaya.ting.kid.domain.rx.task.MaybeUseCase;
import com.ximalaya.ting.kid.domain.rx.executor.ResultSchedulerProvider;
import com.ximalaya.ting.kid.domain.rx.executor.WorkExecutorProvider;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.playerservice.internal.MediaWrapper;
import com.ximalaya.ting.kid.playerservice.internal.PlayerService;
import com.ximalaya.ting.kid.playerservice.internal.player.PlayerManager;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.xmplayeradapter.ConcreteTrack;
import com.ximalaya.ting.kid.xmplayeradapter.media.PictureBookMedia;

import java.util.concurrent.CountDownLatch;

public class PlayerContentProvider extends ContentProvider {

    /**
     * Holds the player engine after the first successful lookup; it stays null, and the lookup is
     * retried on the next query, while the lookup fails.
     */
    private PlayerManager player=null;

    /**
     * Does no setup here; the player is looked up on play-info queries until one is found.
     */
    @Override
    public boolean onCreate() {
        return false;
    }
    private Cursor queryPlayInfo() {
        if(player == null) {
            // Any exception from PlayerService is swallowed, so an unavailable service leads to
            // stored data or a null cursor instead of an error.
            try {
                player = PlayerService.getInstance().getPlayerEngine();
            } catch (Exception ignored) {
            }
        }
        boolean isNullMedia = player == null || player.getCurrentMedia() == null || player.getCurrentMedia().getMedia() == null;
        JaltalorLog.debug("PlayerContentProvider", "queryPlayInfo: isNullMedia", isNullMedia);
        Media currentMedia = isNullMedia ? null : player.getCurrentMedia().getMedia();
        // True for null media and for any type other than ConcreteTrack or PictureBookMedia.
        boolean isPictureBook = !(currentMedia instanceof ConcreteTrack || currentMedia instanceof PictureBookMedia);
        boolean isConcreteTrack = currentMedia instanceof ConcreteTrack && ((ConcreteTrack)currentMedia).getUnitId() > 0;

        // Example: with no player, or while a unit track (unit id above 0) plays, the stored last
        // playing track is read; if that is anything but a ConcreteTrack, the query returns null.
        if (isNullMedia || isPictureBook || isConcreteTrack) {
            DataStore dataStore = new DataStore(getContext());
            currentMedia = (Media) dataStore.getObject("last_playing_track");
            if (currentMedia instanceof ConcreteTrack) {
            } else {
                return null;
            }
        } else {
            MediaWrapper currentMedia1 = player.getCurrentMedia();
            JaltalorLog.debug("PlayerContentProvider", "queryPlayInfo: isConcreteTrack", currentMedia1.getMedia() instanceof ConcreteTrack);
            // A live PictureBookMedia is left as it is and ends in the null return below, since
            // rows are built only for ConcreteTrack.
            if ((currentMedia1.getMedia() instanceof ConcreteTrack)) {
                currentMedia = (ConcreteTrack) currentMedia1.getMedia();
            }
        }
        JaltalorLog.debug("PlayerContentProvider", "queryPlayInfo: currentMedia", currentMedia);
        if (currentMedia instanceof ConcreteTrack) {
            String[] columns = new String[]{"albumName", "albumImageUrl", "albumId", "trackName", "trackId", "playState", "hasPre", "hasNext"};
            MatrixCursor cursor = new MatrixCursor(columns);
            ConcreteTrack concreteTrack = (ConcreteTrack) currentMedia;
            String albumName = concreteTrack.getAlbumName();
            String trackName = concreteTrack.getDisplayTitle();
            String coverUrl = concreteTrack.getCoverUrl();
            long albumId = concreteTrack.getAlbumId();
            long trackId = concreteTrack.getTrackId();
            boolean playState = player != null && player.getPlayerState().isPlaying();
            // Without a player or live media, both flags report 1; otherwise they mirror the
            // player's hasPrev and hasNext, even when the row describes the stored track.
            boolean hasPre = player == null || isNullMedia || player.hasPrev();
            boolean hasNext = player == null || isNullMedia || player.hasNext();
            // Values follow the column order, with the cover URL second under albumImageUrl and
            // the booleans stored as 1 or 0.
            cursor.addRow(new Object[]{albumName, coverUrl, albumId, trackName, trackId, playState ? 1 : 0, hasPre ? 1 : 0, hasNext ? 1 : 0});
            return cursor;
        }
        return null;
    }

    private Cursor queryRecommendAlbum() {
        DomainContext domainContext = DomainContext.Companion.getGlobalDomainContext();
        ContentService contentService = domainContext.getServiceManager().getContentService();
        WorkExecutorProvider workExecutorProvider = domainContext.getExecutorProvider();
        ResultSchedulerProvider schedulerProvider = domainContext.getSchedulerProvider();
        MaybeUseCase<NewerRecommendAlbumInfo> newerRecommendAlbumUseCase = new NewerRecommendAlbumUseCase(contentService, workExecutorProvider, schedulerProvider);
        // The latch and the one-slot array let the callbacks hand their result back to this
        // thread; either callback releases the latch, and await has no timeout.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        NewerRecommendAlbumInfo[] newerRecommendAlbumInfo = new NewerRecommendAlbumInfo[1];
        newerRecommendAlbumUseCase.execute(albumInfo -> {
            newerRecommendAlbumInfo[0] = albumInfo;
            countDownLatch.countDown();
        }, throwable -> countDownLatch.countDown());
        try {
            countDownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (newerRecommendAlbumInfo[0] == null) {
            return null;
        }
        AlbumDetail albumDetail = newerRecommendAlbumInfo[0].getAlbumDetail();
        Track track = newerRecommendAlbumInfo[0].getTrack();

        String[] columns = new String[]{"albumName", "albumImageUrl", "albumId", "trackName", "trackId", "playState", "hasPre", "hasNext"};
        MatrixCursor cursor = new MatrixCursor(columns);
        String albumName = albumDetail.name;
        String trackName = track.getDisplayName();
        String coverUrl = albumDetail.coverImageUrl;
        long albumId = albumDetail.id;
        long trackId = track.id;
        // The recommendation is never playing and has no navigation, so the last three columns are
        // 0.
        cursor.addRow(new Object[]{albumName, coverUrl, albumId, trackName, trackId, 0, 0, 0});
        return cursor;
    }

    private Cursor queryTrackDownload(long trackId) {
        DownloadTrack downloadTrack = TingApplication.getInstance().getServiceManager().getDownloadTrackService().queryDownloadTrack(trackId);
        // Download state 2 is what this code counts as complete; the row holds 1 for it and 0
        // otherwise.
        boolean isDownloadComplete = downloadTrack.getDownloadState() == 2;
        JaltalorLog.debug("PlayerContentProvider", "queryTrackDownload: trackId", trackId, "isDownloadComplete", isDownloadComplete, downloadTrack.getDownloadState());
        String[] columns = new String[]{"isDownloaded"};
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.addRow(new Object[]{isDownloadComplete ? 1 : 0});
        return cursor;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        JaltalorLog.debug("PlayerContentProvider", "query: uri", uri, uri.getPath());
        String path = uri.getPath();
        // Routing uses the exact URI path, and unknown paths return null; projection, selection,
        // arguments and sort order are ignored.
        if ("/playInfo".equals(path)) {
            return queryPlayInfo();
        }
        if ("/queryRecommendAlbum".equals(path)) {
            return queryRecommendAlbum();
        }
        if ("/queryTrackDownload".equals(path)) {
            String trackIdString = uri.getQueryParameter("trackId");
            long trackId = DensityUtils.parseLong(trackIdString);
            // Only a positive trackId reaches the download lookup.
            if (trackId <= 0) {
                return null;
            }
            return queryTrackDownload(trackId);
        }
        return null;
    }

    /**
     * Only query is served; type lookup, insert, delete and update return null or 0 and change
     * nothing.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
