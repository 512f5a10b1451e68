/*
 * Click handling for the track tab of search. The analytics event and the trace report are both
 * sent before the fragment navigates away to the track or course screen.
 */
package com.ximalaya.ting.kid.fragment.search;

import android.util.Pair;

import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.adapter.SearchTrackAdapter;
import com.ximalaya.ting.kid.analytics.Event;
import com.ximalaya.ting.kid.domain.model.search.SearchTrack;
import com.ximalaya.ting.kid.util.Navigator;

import java.util.List;

/**
 * Reports the tapped track with its 1-based position, then opens it: class tracks open their
 * course unit, other tracks their search track page.
 */
class TrackAdapterListener extends SearchTrackAdapter.GuardedTrackClickListener {

    final SearchTracksFragment fragment;

    TrackAdapterListener(SearchTracksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTrackSelected(List<SearchTrack> tracks, SearchTrack track) {
        // The item id, module and tab name go into the Event.Item; the rest goes on the click
        // event built from it. The position is indexOf plus one: tapping the third of 20 tracks
        // sends position 3 with total 20. A track not found in the list would get indexOf -1, so
        // position 0.
        fragment.createClickEvent(new Event.Item()
                .setModule("resultType")
                .setItemId(track.getTrackId())
                .setItem("trackTab"))
                .setType("track")
                .setTotalNumber(tracks.size())
                .setKeyword(fragment.keyWord)
                .setSrcPosition(tracks.indexOf(track) + 1)
                .setResults(fragment.tracksToModelIds(tracks))
                .send();
        // The trace carries the record title and the album id as text, not the track id, with the
        // download-track string as its extra value.
        TraceReporter.report(TraceEventId.SEARCH_RESULT_CONTENT, null,
                Pair.create("title", track.getRecordTitle()),
                Pair.create("id", String.valueOf(track.getAlbumId())),
                Pair.create("extValue", fragment.getString(R.string.download_track)));
        // Class tracks are opened by their album, course and record ids; only the other branch
        // passes the track object itself.
        if (track.isClass()) {
            Navigator.openCourseUnitDetail(fragment, track.getAlbumId(), track.getCourseId(), 0, track.getRecordId());
        } else {
            Navigator.openSearchTrack(fragment, track);
        }
    }
}
