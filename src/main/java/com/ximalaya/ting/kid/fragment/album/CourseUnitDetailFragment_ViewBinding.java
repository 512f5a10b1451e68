/*
 * Binds the fragment's annotated fields to views in the inflated layout with ButterKnife, and
 * routes clicks on the album detail view to navigateClassDetail through a debouncing listener.
 * unbind reverses this and may be called only once.
 */
package com.ximalaya.ting.kid.fragment.album;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.tencent.smtt.sdk.WebView;
import com.ximalaya.ting.kid.widget.play.VideoPlayingView;
import com.miroria.pad.tingkid.R;

public class CourseUnitDetailFragment_ViewBinding implements Unbinder {
    private CourseUnitDetailFragment target;
    private View clickView;

    /**
     * Each lookup is a required one, so a layout missing any of these ids fails at bind time
     * rather than later with a null field.
     */
    public CourseUnitDetailFragment_ViewBinding(CourseUnitDetailFragment target, View source) {
        this.target = target;
        target.mTvTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_unit_title, "field 'mTvTitle'", TextView.class);
        target.mTvAlbumName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tv_album_name, "field 'mTvAlbumName'", TextView.class);
        target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.mGrpUnitContent = butterknife.internal.Utils.findRequiredView(source, R.id.grp_unit_content, "field 'mGrpUnitContent'");
        target.mWebView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mWebView'", WebView.class);
        target.mVideoPlayingView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.video_playing_view, "field 'mVideoPlayingView'", VideoPlayingView.class);

        // The view is kept so unbind can detach its click listener.
        clickView = butterknife.internal.Utils.findRequiredView(source, R.id.tv_album_detail, "method 'navigateClassDetail'");
        // The debouncing listener drops extra taps that arrive right after a handled one, so the
        // album page is not opened twice.
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.navigateClassDetail();
            }
        });
    }

    @Override
    public void unbind() {
        CourseUnitDetailFragment target = this.target;
        // A second unbind fails fast, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mTvTitle = null;
        target.mTvAlbumName = null;
        target.recyclerView = null;
        target.mGrpUnitContent = null;
        target.mWebView = null;
        target.mVideoPlayingView = null;
        // Detaching the listener lets the view no longer reference the fragment through the click
        // handler.
        clickView.setOnClickListener(null);
        clickView = null;
    }
}
