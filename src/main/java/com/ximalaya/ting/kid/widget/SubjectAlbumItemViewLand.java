/*
 * Landscape variant of SubjectAlbumItemView that keeps all of its behavior and changes only the
 * layout resource it supplies.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jaltalor.platform.ui.adapter.view.SubjectAlbumItemView;
import com.miroria.pad.tingkid.R;

public class SubjectAlbumItemViewLand extends SubjectAlbumItemView {
    public SubjectAlbumItemViewLand(Context context) {
        super(context);
    }

    public SubjectAlbumItemViewLand(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubjectAlbumItemViewLand(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Supplies view_subject_album_land as this variant's layout.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.view_subject_album_land;
    }
}
