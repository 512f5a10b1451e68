/*
 * Connects RankFragment to its layout through ButterKnife's Unbinder. The constructor looks up
 * five required views by id in the source view and stores them in the fragment's fields. unbind
 * clears those fields again, so the fragment no longer holds the views.
 */
package com.ximalaya.ting.kid.fragment.rank;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

public class RankFragment_ViewBinding implements Unbinder {
    private RankFragment target;
    
    public RankFragment_ViewBinding(RankFragment target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing or the view has another type, so a layout
        // mismatch shows up as soon as the view is bound.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", XRecyclerView.class);
        target.tvAlbum = Utils.findRequiredViewAsType(source, R.id.tv_album, "field 'tvAlbum'", TextView.class);
        target.imgCover = Utils.findRequiredViewAsType(source, R.id.img_cover, "field 'imgCover'", AlbumTagImageView.class);
        target.tvUpdateTime = Utils.findRequiredViewAsType(source, R.id.tv_rank_update_time, "field 'tvUpdateTime'", TextView.class);
        target.llAlbum = Utils.findRequiredViewAsType(source, R.id.ll_album, "field 'llAlbum'", LinearLayout.class);
    }

    /**
     * Clears the bound fields. Unbinding twice throws, as in ButterKnife.
     */
    @Override
    public void unbind() {
        RankFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the fields marks this binding as used, which is what makes a
        // later call fail.
        this.target = null;
        target.mRecyclerView = null;
        target.tvAlbum = null;
        target.imgCover = null;
        target.tvUpdateTime = null;
        target.llAlbum = null;
    }
}
