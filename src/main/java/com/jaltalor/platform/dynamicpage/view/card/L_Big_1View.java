/*
 * Large single-item card for a ChipDetailItem. findViews runs during BaseView construction and
 * makes the root layout both the click target and the exposure target. bindData maps the item onto
 * the cover, texts, level badge, play-count drawable and tags. A root click forwards the item's
 * entry through notifyItemClick, and exposure is traced as page type 1 with source "l_big_1".
 */
package com.jaltalor.platform.dynamicpage.view.card;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.model.item.ChipDetailItem;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.view.TagRateImageView;
import com.jaltalor.platform.utils.ClickTrackListener;
import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.ximalaya.ting.kid.util.LevelResources;
import com.ximalaya.ting.kid.widget.taglayout.ITagEntity;
import com.ximalaya.ting.kid.widget.taglayout.TagLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class L_Big_1View extends BaseView implements ItemBindable<ChipDetailItem>, ExposureListener.ExposureCallback {
    protected TagRateImageView cover;
    protected TextView nameText;
    protected TextView shortInfoText;
    protected TextView playCountText;
    protected TagLayout tagLayout;
    protected ImageView levelIcon;
    protected TextView levelTagText;
    /**
     * Set by bindData and read by onClick and onExposed.
     */
    private ChipDetailItem data;

    public L_Big_1View(Context context) {
        super(context);
    }

    public L_Big_1View(Context context, ClickTrackListener listener) {
        super(context, listener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jaltalor_item_dynpage_card_l_big_1;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void findViews() {
        cover = findViewById(R.id.img_cover);
        nameText = findViewById(R.id.tv_name);
        shortInfoText = findViewById(R.id.tv_short_info);
        playCountText = findViewById(R.id.tvPlayCount);
        tagLayout = findViewById(R.id.tag_layout);
        levelIcon = findViewById(R.id.levelIv);
        levelTagText = findViewById(R.id.levelTagTv);
        findViewById(R.id.layout_l_big_1_root).setOnClickListener(this);
        setExposureCallback(findViewById(R.id.layout_l_big_1_root), this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the root has this view as listener, so other ids are ignored.
        if (v.getId() == R.id.layout_l_big_1_root) {
            notifyItemClick(v, data.getEntry());
        }
    }

    public L_Big_1View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public L_Big_1View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindData(int position, ChipDetailItem data) {
        this.data = data;
        // The cover URL comes from the item's link field; an empty link falls back to the loading
        // placeholder.
        loadImage(cover, data.link, 8,
                80, 80, R.mipmap.jaltalor_loading_img_1_to_1);
        nameText.setText(data.title);
        shortInfoText.setText(data.subtitle);
        playCountText.setText(data.durationText);
        // sortOrder serves as the level: for 2, both the icon and the age tag appear, styled by
        // LevelResources; at 0 or below, both are GONE.
        int columnLevel = data.sortOrder;

        if (columnLevel > 0) {
            levelIcon.setVisibility(View.VISIBLE);
            int iconLevel = LevelResources.INSTANCE.getAlbumLevelIcon(columnLevel);
            levelIcon.setImageResource(iconLevel);
        } else {
            levelIcon.setVisibility(View.GONE);
        }

        if (columnLevel <= 0) {
            levelTagText.setVisibility(View.GONE);
        } else {
            levelTagText.setVisibility(View.VISIBLE);
            levelTagText.setBackgroundResource(LevelResources.INSTANCE.getColumnTagBg(columnLevel));
            levelTagText.setTextColor(LevelResources.INSTANCE.getColumnTextColor(columnLevel));
            String str = LevelResources.INSTANCE.getAgeLevelName(columnLevel);
            levelTagText.setText(str);
        }
        // trackCount 2 selects the alternate drawable on the play-count text; other values keep
        // the default.
        boolean isBook = data.trackCount == 2;
        playCountText.setCompoundDrawablesWithIntrinsicBounds(isBook ? R.drawable.app_home_hui_ben : R.drawable.app_home_play_count, 0, 0, 0);

        //标签
        if (TextUtils.isEmpty(data.coverUrl)) {
            // An empty coverUrl hides the tag row.
            tagLayout.setVisibility(View.GONE);
        } else {
            tagLayout.setVisibility(View.VISIBLE);
            // coverUrl is read as a comma-separated tag list: "a,,b" gives three tags with an
            // empty middle one, while "a,b," gives two because split drops trailing empty strings.
            List<String> strings = Arrays.asList(data.coverUrl.split(","));
            List<ITagEntity> tagEntities = new ArrayList<>();
            for (int i = 0; i < strings.size(); i++) {
                final int finalIndex = i;
                // Each entry returns its string from the split list when TagLayout asks for it.
                tagEntities.add(() -> strings.get(finalIndex));
            }
            tagLayout.setTagEntities(tagEntities);
        }

    }

    @Override
    public void onExposed(View v, long exposureDuration) {
        // Expects bindData to have run first, since it reads data.getEntry() directly.
        traceItem(v, 1, "l_big_1", data.getEntry(), exposureDuration);
    }
}
