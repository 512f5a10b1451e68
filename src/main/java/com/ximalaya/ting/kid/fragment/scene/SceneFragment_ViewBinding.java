/*
 * Binds SceneFragment's views from an inflated layout. The constructor looks up each required view
 * by id, stores it in the fragment's package-visible fields, and wires four buttons to fragment
 * handlers. All lookups happen once in the constructor, so the source view must already contain
 * every one of these ids.
 */
package com.ximalaya.ting.kid.fragment.scene;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.ximalaya.ting.kid.widget.AnimationImageView;
import com.ximalaya.ting.kid.widget.scene.SubScenesView;
import com.miroria.pad.tingkid.R;

public class SceneFragment_ViewBinding implements Unbinder {
    /**
     * Butter Knife's findRequiredView throws IllegalStateException when an id is absent, and the
     * cast variants also throw when the view is not of the requested class; the quoted strings
     * only feed those messages.
     */
    public SceneFragment_ViewBinding(final SceneFragment target, View source) {
        target.mImgDecor = Utils.findRequiredViewAsType(source, R.id.img_decor, "field 'mImgDecor'", LottieAnimationView.class);
        target.mSubScenesView = Utils.findRequiredViewAsType(source, R.id.sub_scenes_view, "field 'mSubScenesView'", SubScenesView.class);
        target.mImgPlayingIndicator = Utils.findRequiredViewAsType(source, R.id.img_playing_indicator, "field 'mImgPlayingIndicator'", AnimationImageView.class);
        View view;
        // One lookup serves two purposes here: the favorite toggle is stored as a ToggleButton and
        // also gets a click handler.
        view = Utils.findRequiredView(source, R.id.tgl_favorite,
                "field 'mTglFavorite' and method 'onButtonFavoriteClick'");
        target.mTglFavorite = Utils.castView(view, R.id.tgl_favorite,
                "field 'mTglFavorite'", ToggleButton.class);
        // DebouncingOnClickListener ignores a click that arrives before the previous one has been
        // released on the main thread, so a fast double tap calls onButtonFavoriteClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonFavoriteClick();
            }
        });
        target.mTxtTrackName = Utils.findRequiredViewAsType(source, R.id.txt_track_name, "field 'mTxtTrackName'", TextView.class);
        target.mTxtPart = Utils.findRequiredViewAsType(source, R.id.txt_part, "field 'mTxtPart'", TextView.class);
        target.mGrpFocus = Utils.findRequiredViewAsType(source, R.id.grp_focus, "field 'mGrpFocus'", ViewGroup.class);
        target.mImgBuffering = Utils.findRequiredViewAsType(source, R.id.img_buffering, "field 'mImgBuffering'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.btn_timer,
                "field 'mBtnTimer' and method 'onButtonTimerClick'");
        // The timer, next-track and play/pause buttons are kept as plain View fields because only
        // their click handlers are needed.
        target.mBtnTimer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonTimerClick();
            }
        });
        target.mTxtTimer = Utils.findRequiredViewAsType(source, R.id.txt_timer, "field 'mTxtTimer'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_next_track,
                "field 'mBtnNextTrack' and method 'onButtonNextTrackClick'");
        target.mBtnNextTrack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonNextTrackClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_play_pause,
                "field 'mBtnPlayPause' and method 'onButtonPlayPauseClick'");
        target.mBtnPlayPause = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onButtonPlayPauseClick();
            }
        });
    }

    public void unbind() {
    }
}
