/*
 * Shows a horizontal row of reading-rank entries, one inflated item per entry. Each item has a
 * rank medal, a circle-cropped avatar and a nickname. The weight sum is 5 on small screens and 7
 * otherwise, which sets the share of the row each weighted child takes. setReadRankInfo rebuilds
 * the whole row from a list, addRankItem fills and attaches one item, and getRankIcon maps a rank
 * number to its medal image.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.album.AlbumReadRankInfo;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class RankShowLayout extends LinearLayout {

    public RankShowLayout(Context context) {
        this(context, null);
    }

    public RankShowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RankShowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setWeightSum(DeviceUtils.isSmallScreen() ? 5 : 7);
    }

    public void setReadRankInfo(List<AlbumReadRankInfo.ReadRank> readRanks) {
        // A null or empty list returns before removeAllViews, so the items shown before stay on
        // screen.
        if (readRanks == null || readRanks.isEmpty()) return;

        // Clearing first keeps repeated calls from appending a second set of items.
        removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < readRanks.size(); i++) {
            addRankItem(readRanks.get(i), inflater);
        }
    }

    private void addRankItem(AlbumReadRankInfo.ReadRank readRank, LayoutInflater inflater) {
        // Inflating with this as parent but attachToRoot false gives the item LinearLayout params
        // from its layout; addView below attaches it.
        View itemView = inflater.inflate(R.layout.item_album_rank_show, this, false);

        ImageView imgRankTitle = itemView.findViewById(R.id.imgRankTitle);
        ImageView imgRankHead = itemView.findViewById(R.id.imgRankHead);
        TextView tvRankName = itemView.findViewById(R.id.tvRankName);

        // The medal is chosen from the entry's rank number.
        imgRankTitle.setImageDrawable(ContextCompat.getDrawable(getContext(), getRankIcon(readRank.getRank())));
        // The avatar loads asynchronously through the Glide wrapper bound to the item view, and
        // CircleCrop makes it round.
        GlideImageLoader.GlideBuild glideBuild = GlideImageLoader.forView(itemView);
        glideBuild.setUrl(readRank.getLogoPic());
        glideBuild.addTransformations(new CircleCrop());
        glideBuild.into(imgRankHead);
        tvRankName.setText(readRank.getNickName());

        addView(itemView);
    }

    @DrawableRes
    private int getRankIcon(int rank) {

        // Ranks 1 to 7 each map to their own medal; any other rank returns 0.
        @DrawableRes int drawableRes = 0;
        switch (rank) {
            case 1:
                drawableRes = R.drawable.img_read_rank_no1;
                break;
            case 2:
                drawableRes = R.drawable.img_read_rank_no2;
                break;
            case 3:
                drawableRes = R.drawable.img_read_rank_no3;
                break;
            case 4:
                drawableRes = R.drawable.img_read_rank_no4;
                break;
            case 5:
                drawableRes = R.drawable.img_read_rank_no5;
                break;
            case 6:
                drawableRes = R.drawable.img_read_rank_no6;
                break;
            case 7:
                drawableRes = R.drawable.img_read_rank_no7;
                break;
        }

        return drawableRes;
    }
}
