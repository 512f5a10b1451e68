/*
 * Shows two content items, left and right, from one ImagePairItem. Each half has a cover image,
 * title, subtitle, play count, a level icon and tag, and a row of text tags. bindData stores the
 * pair in cardModule and fills both halves with the same steps. The two root views share one click
 * handler and one exposure callback, and each handler tells the halves apart by view id and passes
 * on the matching item's entry. Both handlers read cardModule, so bindData has to run before
 * either can fire.
 */
package com.ximalaya.ting.kid.land.dynpage.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.view.TagRateImageView;
import com.jaltalor.platform.utils.ClickTrackListener;
import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.ximalaya.ting.kid.land.R;
import com.ximalaya.ting.kid.land.cards.item.ImagePairItem;
import com.ximalaya.ting.kid.util.LevelResources;
import com.ximalaya.ting.kid.widget.taglayout.ITagEntity;
import com.ximalaya.ting.kid.widget.taglayout.TagLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class L_Big_1LandView extends BaseView implements ItemBindable<ImagePairItem>,
        ExposureListener.ExposureCallback {
    private TagRateImageView coverImage;
    private TextView nameText;
    private TextView shortInfoText;
    private TextView playCountText;
    private TagLayout tagLayout;
    private ImageView levelIcon;
    private TextView levelTagText;
    private TagRateImageView coverImage2;
    private TextView nameText2;
    private TextView shortInfoText2;
    private TextView playCountText2;
    private TagLayout tagLayout2;
    private ImageView levelIcon2;
    private TextView levelTagText2;
    /**
     * Pair from the latest bindData, read later by onClick and onExposed.
     */
    private ImagePairItem cardModule;

    public L_Big_1LandView(Context context) {
        super(context);
    }

    public L_Big_1LandView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public L_Big_1LandView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public L_Big_1LandView(Context context, ClickTrackListener clickTrackListener) {
        super(context, clickTrackListener);
    }

    @Override
    public void onExposed(View v, long exposeTime) {
        // Both halves are traced with the same arguments except the entry: a left-root id passes
        // leftItem's entry, a right-root id passes rightItem's entry, and any other view passes a
        // null entry.
        traceItem(v, 1, "l_big_1",
                v.getId() == R.id.layout_l_big_1_root ? cardModule.leftItem.getEntry()
                : v.getId() == R.id.layout_l_big_2_root ? cardModule.rightItem.getEntry() : null, exposeTime);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_land_card_l_big_1;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void findViews() {
        coverImage = findViewById(R.id.img_cover);
        nameText = findViewById(R.id.tv_name);
        shortInfoText = findViewById(R.id.tv_short_info);
        playCountText = findViewById(R.id.tvPlayCount);
        tagLayout = findViewById(R.id.tag_layout);
        levelIcon = findViewById(R.id.levelIv);
        levelTagText = findViewById(R.id.levelTagTv);

        coverImage2 = findViewById(R.id.img_cover2);
        nameText2 = findViewById(R.id.tv_name2);
        shortInfoText2 = findViewById(R.id.tv_short_info2);
        playCountText2 = findViewById(R.id.tvPlayCount2);
        tagLayout2 = findViewById(R.id.tag_layout2);
        levelIcon2 = findViewById(R.id.levelIv2);
        levelTagText2 = findViewById(R.id.levelTagTv2);

        // Each root view routes clicks to this class's onClick and registers for exposure, so
        // clicks and exposure are tracked per half, not per card.
        findViewById(R.id.layout_l_big_1_root).setOnClickListener(this);
        findViewById(R.id.layout_l_big_2_root).setOnClickListener(this);
        setExposureCallback(findViewById(R.id.layout_l_big_1_root), this);
        setExposureCallback(findViewById(R.id.layout_l_big_2_root), this);
    }

    @Override
    public void onClick(View v) {
        // The BaseView handling runs first, then an item click is reported for the half whose id
        // matched; any other id reports no item click here.
        super.onClick(v);
        if(v.getId() == R.id.layout_l_big_1_root) {
            notifyItemClick(v, cardModule.leftItem.getEntry());
        } else if(v.getId() == R.id.layout_l_big_2_root) {
            notifyItemClick(v, cardModule.rightItem.getEntry());
        }
    }

    @Override
    public void bindData(int position, ImagePairItem cardData) {
        cardModule = cardData;
        //Left
        final ImagePairItem.CoverItem item1 = cardData.leftItem;
        // The left half is bound first; the right half below repeats every step on the views whose
        // names end in 2.
        BaseView.loadImage(coverImage,item1.imageUrl,8,80,80, com.jaltalor.platform.dynamicpage.R.mipmap.jaltalor_loading_img_1_to_1);
        nameText.setText(item1.title);
        shortInfoText.setText(item1.subtitle);
        playCountText.setText(item1.playCount);

        // contentType is read as the album level. Any value above 0 shows the icon and a tag whose
        // background, text colour and name all come from LevelResources for that level. A value of
        // 0 or below hides both.
        int albumLevel = item1.contentType;
        if(albumLevel > 0) {
            levelIcon.setVisibility(VISIBLE);
            int levelIconRes = LevelResources.INSTANCE.getAlbumLevelIcon(albumLevel);
            levelIcon.setImageResource(levelIconRes);
        } else {
            levelIcon.setVisibility(View.GONE);
        }
        if(albumLevel > 0) {
            levelTagText.setVisibility(VISIBLE);
            levelTagText.setBackgroundResource(LevelResources.INSTANCE.getColumnTagBg(albumLevel));
            levelTagText.setTextColor(LevelResources.INSTANCE.getColumnTextColor(albumLevel));
            levelTagText.setText(LevelResources.INSTANCE.getAgeLevelName(albumLevel));
        } else {
            levelTagText.setVisibility(View.GONE);
        }

        // A trackCount of exactly 2 puts the app_home_hui_ben drawable to the left of the play
        // count, and any other count uses the play-count drawable. The drawable is set on every
        // bind, so a reused view does not keep the other icon.
        boolean showHuiBen = (item1.trackCount == 2);
        playCountText.setCompoundDrawablesWithIntrinsicBounds((showHuiBen? R.drawable.app_home_hui_ben : R.drawable.app_home_play_count), 0,0,0);

        //Standard Tag Layout
        if(TextUtils.isEmpty(item1.link)) {
            // A null or empty link hides the tag row.
            tagLayout.setVisibility(View.GONE);
        } else {
            tagLayout.setVisibility(View.VISIBLE);
            // link holds comma-separated tags, so "a,b" gives two tags. String.split drops
            // trailing empty parts, so "a,b," also gives two, while ",a" gives an empty first tag.
            final List<String> tags = Arrays.asList(item1.link.split(","));
            List<ITagEntity> tagEntities = new ArrayList<>();
            for(int i = 0; i < tags.size(); i++) {
                // The index is copied to a final local so the anonymous ITagEntity captures this
                // iteration's value.
                final int index = i;
                tagEntities.add(new ITagEntity() {
                    @Override
                    public String getTagString() {
                        return tags.get(index);
                    }
                });
            }
            // The tag list is built anew and replaces the previous one on every bind.
            tagLayout.setTagEntities(tagEntities);
        }

        //right
        final ImagePairItem.CoverItem item2 = cardData.rightItem;
        // The right half follows the same steps and rules as the left, applied to rightItem.
        BaseView.loadImage(coverImage2,item2.imageUrl,8,80,80, com.jaltalor.platform.dynamicpage.R.mipmap.jaltalor_loading_img_1_to_1);
        nameText2.setText(item2.title);
        shortInfoText2.setText(item2.subtitle);
        playCountText2.setText(item2.playCount);

        int albumLevel2 = item2.contentType;
        if(albumLevel2 > 0) {
            levelIcon2.setVisibility(VISIBLE);
            int levelIconRes2 = LevelResources.INSTANCE.getAlbumLevelIcon(albumLevel2);
            levelIcon2.setImageResource(levelIconRes2);
        } else {
            levelIcon2.setVisibility(View.GONE);
        }
        if(albumLevel2 > 0) {
            levelTagText2.setVisibility(VISIBLE);
            levelTagText2.setBackgroundResource(LevelResources.INSTANCE.getColumnTagBg(albumLevel2));
            levelTagText2.setTextColor(LevelResources.INSTANCE.getColumnTextColor(albumLevel2));
            levelTagText2.setText(LevelResources.INSTANCE.getAgeLevelName(albumLevel2));
        } else {
            levelTagText2.setVisibility(View.GONE);
        }

        boolean showHuiBen2 = (item2.trackCount == 2);
        playCountText2.setCompoundDrawablesWithIntrinsicBounds((showHuiBen2? R.drawable.app_home_hui_ben : R.drawable.app_home_play_count), 0,0,0);

        //Standard Tag Layout
        if(TextUtils.isEmpty(item2.link)) {
            tagLayout2.setVisibility(View.GONE);
        } else {
            tagLayout2.setVisibility(View.VISIBLE);
            final List<String> tags2 = Arrays.asList(item2.link.split(","));
            List<ITagEntity> tagEntities = new ArrayList<>();
            for(int i = 0; i < tags2.size(); i++) {
                final int index = i;
                tagEntities.add(new ITagEntity() {
                    @Override
                    public String getTagString() {
                        return tags2.get(index);
                    }
                });
            }
            tagLayout2.setTagEntities(tagEntities);
        }

    }

}
