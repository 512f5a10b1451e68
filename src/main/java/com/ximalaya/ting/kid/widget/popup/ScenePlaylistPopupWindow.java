/*
 * Popup whose entire content is a ScenePlaylistView created in code rather than inflated from a
 * layout, with a fixed 400 dp height. Each public method forwards to that view through
 * getScenePlaylistView; setEventListener and bindData return this so calls can be chained, and
 * bindData hands the view the playlist and download view models together with the lifecycle owner
 * they are observed under.
 */
package com.ximalaya.ting.kid.widget.popup;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.kid.domain.model.scene.ScenePlaylist;
import com.ximalaya.ting.kid.fragment.scene.viewmodel.DownloadTrackViewModel;
import com.ximalaya.ting.kid.fragment.scene.viewmodel.ScenePlaylistViewModel;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.service.play.PlayingInfo;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.ximalaya.ting.kid.widget.scene.ScenePlaylistView;

public class ScenePlaylistPopupWindow extends BasePopupWindow {

    public ScenePlaylistPopupWindow(@NonNull BaseActivity hostActivity) {
        super(hostActivity);
    }

    @Override
    protected View createContentView() {
        return new ScenePlaylistView(hostActivity);
    }

    private ScenePlaylistView getScenePlaylistView() {
        // The cast holds because createContentView always returns a ScenePlaylistView.
        return (ScenePlaylistView) getContentView();
    }

    @Override
    protected void initContentView(@NonNull View contentView) {
        super.initContentView(contentView);
        // Set after the base setup, so this fixed height takes the place of any height the base
        // class applied.
        setHeight(DensityUtil.dp2px(hostActivity, 400.0f));
    }

    @Nullable
    public ScenePlaylist getScenePlaylist() {
        // Null when the view has no playlist yet, as the annotation allows.
        return getScenePlaylistView().getScenePlaylist();
    }

    public ScenePlaylistPopupWindow setEventListener(ScenePlaylistView.EventListener listener) {
        getScenePlaylistView().setEventListener(listener);
        return this;
    }

    public void setPlayingInfo(@Nullable PlayingInfo info) {
        getScenePlaylistView().setPlayingInfo(info);
    }

    public ScenePlaylistPopupWindow bindData(ScenePlaylistViewModel playlistViewModel,
                                             DownloadTrackViewModel downloadTrackViewModel,
                                             androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        getScenePlaylistView().bind(playlistViewModel, downloadTrackViewModel, lifecycleOwner);
        return this;
    }
}
