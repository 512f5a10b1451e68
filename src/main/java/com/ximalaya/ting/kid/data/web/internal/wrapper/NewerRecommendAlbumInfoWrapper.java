/*
 * Builds the newcomer recommendation from a response that holds a guide text, an album detail and
 * a track record list. The first track of that list becomes the recommended track.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import com.ximalaya.ting.kid.data.web.internal.wrapper.content.TracksWrapperV2;
import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;
import com.ximalaya.ting.kid.domain.model.album.NewerRecommendAlbumInfo;
import com.ximalaya.ting.kid.domain.model.track.Track;

public class NewerRecommendAlbumInfoWrapper extends BaseWrapper<NewerRecommendAlbumInfoWrapper.Data> implements Convertible<NewerRecommendAlbumInfo> {

    @Override
    public NewerRecommendAlbumInfo convert() {
        String guideIntroduction = data.guideIntroduction;
        AlbumDetail albumDetail = data.albumDetail.convert();
        // Takes element 0 of the converted track data and casts it to Track, so that data must
        // hold at least one element and its first must be a Track.
        Track track = (Track) data.trackRecordResponse.convert().getData().get(0);
        return new NewerRecommendAlbumInfo(guideIntroduction, albumDetail, track);
    }

    public static class Data {
        public AlbumDetailWrapper albumDetail;
        public String guideIntroduction = "";
        public TracksWrapperV2.Data trackRecordResponse;
    }
}
