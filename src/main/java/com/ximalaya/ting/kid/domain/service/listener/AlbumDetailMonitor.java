/*
 * Callback that receives an album's detail once it is delivered.
 */
package com.ximalaya.ting.kid.domain.service.listener;

import com.ximalaya.ting.kid.domain.model.album.AlbumDetail;

public interface AlbumDetailMonitor {
    void onAlbumDetailReceived(AlbumDetail albumDetail);
}
