/*
 * Lays tags out in a single horizontal row. setTagEntities rebuilds the children as styled
 * TagViews, using resource values read in the constructor. onMeasure adds each child's natural
 * width plus a gap until the next one would pass the available width. onLayout places the tags
 * left to right, centred vertically, and gives zero size to the first tag that does not fit and to
 * every tag after it.
 */
package com.ximalaya.ting.kid.widget.taglayout;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.miroria.pad.tingkid.R;

import java.util.List;

/**
 * A single row of outlined TagViews, one per entity, separated by a fixed gap. Tags that no longer
 * fit the width are left out of the row.
 */
public class TagLayout extends ViewGroup {

    /**
     * Resource values read once in the constructor and applied to every TagView that
     * setTagEntities creates.
     */
    private final int tagGap;
    private final int tagPaddingH;
    private final int tagPaddingV;
    private final int tagColor;
    private final float tagTextSize;
    private final float tagRadius;

    public TagLayout(Context context) {
        this(context, null);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tagGap = getResources().getDimensionPixelSize(R.dimen.tag_layout_gap);
        tagPaddingH = getResources().getDimensionPixelSize(R.dimen.tag_layout_padding_h);
        tagPaddingV = getResources().getDimensionPixelSize(R.dimen.tag_layout_padding_v);
        tagTextSize = getResources().getDimension(R.dimen.tag_layout_text_size);
        tagRadius = getResources().getDimension(R.dimen.tag_layout_radius);
        tagColor = ContextCompat.getColor(context, R.color.tag_layout_text);
    }

    /**
     * Replaces all tags with one TagView per entity, in list order.
     */
    public void setTagEntities(List<? extends ITagEntity> tagEntities) {
        // Old tags are removed first, so a null list leaves the layout empty.
        removeAllViews();
        if (tagEntities == null) {
            return;
        }
        for (ITagEntity entity : tagEntities) {
            TagView tagView = new TagView(getContext());
            tagView.setBackground(new ColorDrawable(tagColor));
            tagView.setBackgroundType(1);
            tagView.setTextColor(tagColor).setTextSize(tagTextSize).setRadius(tagRadius);
            tagView.setPadding(tagPaddingH, tagPaddingV, tagPaddingH, tagPaddingV);
            tagView.setTagEntity(entity);
            addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit every tag fits. Otherwise the room is the given size minus the
        // horizontal padding.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int used = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each tag is measured with no width limit, so it is never narrowed to fit; it either
            // fits whole or is dropped.
            measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
            // The gap goes only before tags after the first. Example: 200 px of room, an 8 px gap
            // and tags of 80, 80 and 60. needed is 80, then 88 (used becomes 168), then 68. Since
            // 236 > 200 the loop stops, and the height comes from the first two tags.
            int needed = (used == 0 ? 0 : tagGap) + child.getMeasuredWidth();
            if (used + needed > maxWidth) {
                break;
            }
            used += needed;
            height = Math.max(height, child.getMeasuredHeight());
        }
        // An exact width is kept as given. Otherwise the row is as wide as the tags that fit plus
        // padding, and resolveSize caps that at an at-most size.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : used + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int contentHeight = b - t - getPaddingTop() - getPaddingBottom();
        boolean full = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (full || x + w > right) {
                // Out of room: this tag and the ones after it get no space.
                full = true;
                child.layout(0, 0, 0, 0);
                continue;
            }
            // Each tag is centred in the padded content height, so shorter tags line up with the
            // tallest.
            int y = getPaddingTop() + (contentHeight - h) / 2;
            child.layout(x, y, x + w, y + h);
            x += w + tagGap;
        }
    }
}
