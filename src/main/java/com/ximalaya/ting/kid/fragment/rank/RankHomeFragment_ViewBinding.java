/*
 * Binds RankHomeFragment's annotated fields to views found in the given root by id. Each lookup
 * fails with the quoted field description if its view is absent or of the wrong type, so the
 * layout must hold every id listed. unbind does nothing, so fields stay set after unbinding.
 */
package com.ximalaya.ting.kid.fragment.rank;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.miroria.pad.tingkid.R;

public class RankHomeFragment_ViewBinding implements Unbinder {
  /**
   * mTitleBar is bound as a plain View; the other fields are cast to their declared types.
   */
  public RankHomeFragment_ViewBinding(RankHomeFragment target, View source) {
    target.mTitleBar = Utils.findRequiredView(source, R.id.app_base_grp_title_bar, "field 'mTitleBar'");
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar_layout, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.tvPlayRankUpTime = Utils.findRequiredViewAsType(source, R.id.tv_play_rank_update_time, "field 'tvPlayRankUpTime'", TextView.class);
    target.tvNewRankUpTime = Utils.findRequiredViewAsType(source, R.id.tv_new_rank_update_time, "field 'tvNewRankUpTime'", TextView.class);
    target.llNewRank = Utils.findRequiredViewAsType(source, R.id.ll_new_rank, "field 'llNewRank'", LinearLayout.class);
    target.llPlayRank = Utils.findRequiredViewAsType(source, R.id.ll_play_rank, "field 'llPlayRank'", LinearLayout.class);
    target.vgPlay = Utils.findRequiredViewAsType(source, R.id.vg_play, "field 'vgPlay'", ViewGroup.class);
    target.vgNew = Utils.findRequiredViewAsType(source, R.id.vg_new, "field 'vgNew'", ViewGroup.class);
  }

  @Override
  public void unbind() {}
}
