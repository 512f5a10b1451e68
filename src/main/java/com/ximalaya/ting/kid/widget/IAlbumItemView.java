/*
 * The set of calls that album item views take: bind an album, track visibility by tag, clear,
 * recycle, and set a play-button click listener.
 */
package com.ximalaya.ting.kid.widget;

import android.view.View;

import com.ximalaya.ting.kid.domain.model.album.Album;

public interface IAlbumItemView {

    void setData(Album data);

    void setVisibleToUser(String tag, boolean visibleToUser);

    void clear();

    void recycle();

    void setOnButtonPlayClickListener(View.OnClickListener onClickListener);
}
