/*
 * Wires the track player fragment to its inflated layout. The constructor looks up each required
 * view by id and stores it on the fragment's fields, cast to the declared type where the field
 * needs one. It also attaches debounced click listeners that forward taps to the fragment's
 * handler methods. It must run once the layout exists and before the fragment uses any of those
 * fields. A missing id or a view of the wrong type makes the Butter Knife lookups throw, and the
 * quoted description strings name the field or method in that error.
 */
package com.ximalaya.ting.kid.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.ximalaya.ting.kid.widget.CircleProgressBar;
import com.ximalaya.ting.kid.widget.PlayProgressBar;
import com.miroria.pad.tingkid.R;

public class TrackPlayerFragment_ViewBinding implements Unbinder {

    /**
     * target receives the views and callbacks, and view is the root that is searched, so every id
     * below must sit somewhere under it; each anonymous handler captures target, so taps reach
     * this fragment instance.
     */
    public TrackPlayerFragment_ViewBinding(final TrackPlayerFragment target, View view) {
        // One lookup serves both the field and the listener, which is why the description names
        // both 'mTglSubscribe' and 'onSubscribeClick'.
        View subscribeView = Utils.findRequiredView(view, R.id.tgl_subscribe, "field 'mTglSubscribe' and method 'onSubscribeClick'");
        target.mTglSubscribe = Utils.castView(subscribeView, R.id.tgl_subscribe, "field 'mTglSubscribe'", ToggleButton.class);
        // DebouncingOnClickListener ignores a repeat tap that arrives before the previous click
        // has been handled, so a quick double tap calls onSubscribeClick once.
        subscribeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubscribeClick();
            }
        });
        // mTxtTrackName is field-only, while mTxtAlbumName below also forwards taps to
        // onAlbumNameClick.
        target.mTxtTrackName = Utils.findRequiredViewAsType(view, R.id.txt_track_name, "field 'mTxtTrackName'", TextView.class);
        View albumNameView = Utils.findRequiredView(view, R.id.txt_album_name, "field 'mTxtAlbumName' and method 'onAlbumNameClick'");
        target.mTxtAlbumName = Utils.castView(albumNameView, R.id.txt_album_name, "field 'mTxtAlbumName'", TextView.class);
        albumNameView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAlbumNameClick();
            }
        });
        // findRequiredViewAsType both finds and casts, throwing if the widget in the layout is not
        // an AlbumTagImageView or PlayProgressBar.
        target.mImgCover = Utils.findRequiredViewAsType(view, R.id.img_cover, "field 'mImgCover'", AlbumTagImageView.class);
        target.mPlayProgressBar = Utils.findRequiredViewAsType(view, R.id.play_progress_bar, "field 'mPlayProgressBar'", PlayProgressBar.class);
        View playPauseView = Utils.findRequiredView(view, R.id.btn_play_pause, "field 'mBtnPlayPause' and method 'onPlayPauseClick'");
        // The transport buttons are kept as plain View fields, so no cast is done and any view
        // type in the layout is accepted.
        target.mBtnPlayPause = playPauseView;
        playPauseView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayPauseClick();
            }
        });
        View forward15sView = Utils.findRequiredView(view, R.id.btn_forward_15s, "field 'mBtnForward15s' and method 'onForward15sClick'");
        target.mBtnForward15s = forward15sView;
        forward15sView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onForward15sClick();
            }
        });
        View backward15sView = Utils.findRequiredView(view, R.id.btn_backward_15s, "field 'mBtnBackward15s' and method 'onBackward15sClick'");
        target.mBtnBackward15s = backward15sView;
        backward15sView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackward15sClick();
            }
        });
        View trackForwardView = Utils.findRequiredView(view, R.id.btn_track_forward, "field 'mBtnTrackForward' and method 'onTrackForwardClick'");
        target.mBtnTrackForward = trackForwardView;
        trackForwardView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTrackForwardClick();
            }
        });
        View trackBackwardView = Utils.findRequiredView(view, R.id.btn_track_backward, "field 'mBtnTrackBackward' and method 'onTrackBackwardClick'");
        target.mBtnTrackBackward = trackBackwardView;
        trackBackwardView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTrackBackwardClick();
            }
        });
        // The timer button is bound to mTxtCountdown as a TextView, so the widget at btn_timer
        // must be a TextView or a subclass of it, or castView throws.
        View timerView = Utils.findRequiredView(view, R.id.btn_timer, "field 'mTxtCountdown' and method 'onTimerClick'");
        target.mTxtCountdown = Utils.castView(timerView, R.id.btn_timer, "field 'mTxtCountdown'", TextView.class);
        timerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onTimerClick();
            }
        });
        View playModeView = Utils.findRequiredView(view, R.id.btn_play_mode, "field 'mTxtPlayMode' and method 'onPlayModeClick'");
        target.mTxtPlayMode = Utils.castView(playModeView, R.id.btn_play_mode, "field 'mTxtPlayMode'", TextView.class);
        playModeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlayModeClick();
            }
        });
        View downloadView = Utils.findRequiredView(view, R.id.ll_download, "field 'mLlDownload' and method 'onDownloadClick'");
        target.mLlDownload = Utils.castView(downloadView, R.id.ll_download, "field 'mLlDownload'", LinearLayout.class);
        downloadView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDownloadClick();
            }
        });
        // These views are only stored; no listener is attached here, so taps on them are not
        // routed through this binding.
        target.mLlRead = Utils.findRequiredViewAsType(view, R.id.ll_read, "field 'mLlRead'", LinearLayout.class);
        target.mProgressBar = Utils.findRequiredViewAsType(view, R.id.pb_download, "field 'mProgressBar'", CircleProgressBar.class);
        // Bound without a cast: mBufferingView, mGrpBottom and mGrpAlbum accept any View subclass.
        target.mBufferingView = Utils.findRequiredView(view, R.id.img_buffering, "field 'mBufferingView'");
        target.mImgCoverDecor = Utils.findRequiredViewAsType(view, R.id.img_cover_decor, "field 'mImgCoverDecor'", LottieAnimationView.class);
        target.mGrpBottom = Utils.findRequiredView(view, R.id.grp_bottom, "field 'mGrpBottom'");
        target.mGrpAlbum = Utils.findRequiredView(view, R.id.grp_album, "field 'mGrpAlbum'");
        View collectView = Utils.findRequiredView(view, R.id.img_collect, "field 'mImgCollect' and method 'onFavoriteClick'");
        target.mImgCollect = Utils.castView(collectView, R.id.img_collect, "field 'mImgCollect'", ImageView.class);
        collectView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFavoriteClick();
            }
        });
        View manuscriptView = Utils.findRequiredView(view, R.id.img_manuscript, "field 'mImgManuscript' and method 'onManuscriptClick'");
        target.mImgManuscript = Utils.castView(manuscriptView, R.id.img_manuscript, "field 'mImgManuscript'", ImageView.class);
        manuscriptView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onManuscriptClick();
            }
        });
        target.mImgPlaybackSpeed = Utils.findRequiredViewAsType(view, R.id.img_playback_speed, "field 'mImgPlaybackSpeed'", ImageView.class);
        // iv_reading is stored as a plain View yet forwards to onReadingClick, whereas mLlRead
        // above gets no listener.
        View readingView = Utils.findRequiredView(view, R.id.iv_reading, "field 'mIvReading' and method 'onReadingClick'");
        target.mIvReading = readingView;
        readingView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onReadingClick();
            }
        });
        // Tapping the fl_manuscripts container and tapping iv_close_manuscripts both call
        // onCloseManuscriptsClick, so both go through the same handler.
        View manuscriptsView = Utils.findRequiredView(view, R.id.fl_manuscripts, "field 'flManuscripts' and method 'onCloseManuscriptsClick'");
        target.flManuscripts = manuscriptsView;
        manuscriptsView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseManuscriptsClick();
            }
        });
        target.llManuscripts = Utils.findRequiredView(view, R.id.ll_manuscripts, "field 'llManuscripts'");
        // The last three views get no field: the returned view is used once to attach a listener
        // and is then dropped.
        Utils.findRequiredView(view, R.id.btn_play_list, "method 'onPlaylistClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPlaylistClick();
            }
        });
        // The ll_playback_speed container calls onMoreSettingsClick, while img_playback_speed
        // above is only stored as a field.
        Utils.findRequiredView(view, R.id.ll_playback_speed, "method 'onMoreSettingsClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onMoreSettingsClick();
            }
        });
        Utils.findRequiredView(view, R.id.iv_close_manuscripts, "method 'onCloseManuscriptsClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseManuscriptsClick();
            }
        });
    }

    /**
     * Holds no reference to the target, so there is nothing to clear here; the fields assigned in
     * the constructor stay set on the fragment.
     */
    @Override
    public void unbind() {
    }
}
