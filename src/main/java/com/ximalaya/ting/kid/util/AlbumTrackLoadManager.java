/*
 * Loads an album's tracks page by page for PageLoadManager, which is given the album's track count
 * and reverse flag. Each loadPage call wraps the album id, uid, page number and size in an
 * AlbumTrackPage. It then asks the content service for either sample tracks or full tracks,
 * depending on the sample-mode flag. The outcome goes back through onPageLoaded or onPageFailed. A
 * cancelled request calls neither, so the base class hears nothing for that page.
 */
package com.ximalaya.ting.kid.util;

import com.ximalaya.ting.kid.domain.model.album.Album;
import com.ximalaya.ting.kid.domain.model.track.Tracks;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.page.AlbumTrackPage;

public class AlbumTrackLoadManager extends PageLoadManager {

    private ContentService contentService;
    private boolean sampleMode;
    private long albumId;
    private long albumUid;

    public AlbumTrackLoadManager(ContentService contentService,
                                 Album album, boolean reverse) {
        super(album.trackCount, reverse);
        albumUid = album.uid;
        albumId = album.id;
        this.contentService = contentService;
        // Starts in full-track mode; setSampleMode only affects pages requested after it is
        // called, so pages already loaded keep the mode they were fetched with.
        sampleMode = false;
    }

    @Override
    protected void loadPage(int pageNum, int pageSize) {
        final AlbumTrackPage albumTrackPage = new AlbumTrackPage(
                albumId, albumUid, pageNum, pageSize, true);
        if (sampleMode) {
            contentService.getSampleTracks(albumTrackPage, new TingService.CallbackAdapter<Tracks>() {
                @Override
                protected void handleError(Throwable error) {
                    onPageFailed(error);
                }

                @Override
                protected void handleSuccess(Tracks result) {
                    // Only the tracks list is handed to the base class; any other data in the
                    // Tracks result is dropped.
                    onPageLoaded(result.tracks);
                }

                @Override
                protected void handleCancel() {

                }
            });
        } else {
            contentService.getTracks(albumTrackPage, new TingService.CallbackAdapter<Tracks>() {
                @Override
                protected void handleError(Throwable error) {
                    onPageFailed(error);
                }

                @Override
                protected void handleSuccess(Tracks result) {
                    onPageLoaded(result.tracks);
                }

                @Override
                protected void handleCancel() {

                }
            });
        }
    }

    public void setSampleMode(boolean sampleMode) {
        this.sampleMode = sampleMode;
    }
}
