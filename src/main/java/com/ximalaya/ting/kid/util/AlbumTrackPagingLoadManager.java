/*
 * Loads an album's tracks page by page, first from the shared TracksCache and otherwise through a
 * CachedTracksTask. The constructor sets the task's ResId once. Each page lookup builds its cache
 * key from that ResId plus the page number and size. A cache hit is delivered at once inside
 * loadPage, while a miss runs the task and sends its result or error to onPageLoaded or
 * onPageFailed.
 */
package com.ximalaya.ting.kid.util;

import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.album.Album;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingData;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest;
import com.ximalaya.ting.kid.domain.model.track.Track;
import com.ximalaya.ting.kid.preload.CachedTracksTask;
import com.ximalaya.ting.kid.preload.PreloadTrackKey;
import com.ximalaya.ting.kid.preload.TracksCache;

public class AlbumTrackPagingLoadManager extends PageLoadManager {

    private CachedTracksTask pagingService;
    private long albumId;
    private long albumUid;

    public AlbumTrackPagingLoadManager(CachedTracksTask pagingService,
                                       Album album, boolean reverse) {
        super(album.trackCount, reverse);
        albumUid = album.uid;
        albumId = album.id;
        this.pagingService = pagingService;
        // The ResId carries the constant 4, the album id, zero, 1 or 0 for read support, and the
        // album uid; cache keys are built from it, so it must be set before any page is requested.
        ResId pagingId=new ResId(4,albumId,0L,album.isReadSupported?1L:0L,albumUid);
        pagingService.setResId(pagingId);
    }


    @Override
    protected void loadPage(final int pageNum, int pageSize) {
        PagingData<Track> tracks = (PagingData<Track>) TracksCache.Companion.getInstance().get(
                new PreloadTrackKey(pagingService.resId,new PagingRequest(pageNum,pageSize)));
        if (tracks != null) {
            onPageLoaded(tracks.getData());
        } else {
            // The page request is stored on the task before execute, so the run uses this page's
            // number and size.
            pagingService.setPagingRequest(new PagingRequest(pageNum, pageSize));
            pagingService.execute(this::onPageData, this::onPageError);
        }

    }

    private void onPageData(PagingData<Track> tracks) throws Exception {
        onPageLoaded(tracks.getData());
    }

    private void onPageError(Throwable e) throws Exception {
        onPageFailed(e);
    }

}
