package com.ximalaya.ting.kid.data.web.internal.wrapper;

/**
 * Envelope of the album detail request; the detail itself sits under data.albumDetail.
 */
public class AlbumDetailResponseWrapper extends BaseWrapper<AlbumDetailResponseWrapper.Data> {

    public static class Data {
        public AlbumDetailWrapper albumDetail;
    }
}
