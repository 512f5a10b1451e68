/*
 * Pages through the readings of one track with ContentService.getReadings. Each request copies
 * trackId, count and reverse from the stored template query and fills in its own start and page
 * size. On success the response total becomes the total count and its tracks are passed on; on
 * error the exception goes to onPageFailed.
 */
package com.ximalaya.ting.kid.util;

import com.ximalaya.ting.kid.domain.model.track.FollowTracks;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.page.TrackCountPage;

public class ReadingPageLoadManager extends PageLoadManager {

    private ContentService contentService;
    private TrackCountPage query;

    public ReadingPageLoadManager(ContentService contentService, TrackCountPage query) {
        super(Integer.MAX_VALUE, query.reverse);
        this.contentService = contentService;
        this.query = query;
    }

    @Override
    protected void loadPage(int start, int pageSize) {
        // A new query is built for each page, so the template query stays unchanged between
        // requests.
        TrackCountPage query1 = new TrackCountPage(query.trackId, query.count, start, pageSize, query.reverse);
        contentService.getReadings(query1, new TingService.CallbackAdapter<FollowTracks>() {
            @Override
            protected void handleError(Throwable e) {
                onPageFailed(e);
            }

            @Override
            protected void handleSuccess(FollowTracks tracks) {
                setTotalCount(tracks.total);
                onPageLoaded(tracks.tracks);
            }
        });

    }
}
