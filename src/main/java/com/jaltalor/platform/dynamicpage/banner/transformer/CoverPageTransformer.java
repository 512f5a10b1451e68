/*
 * Gives a banner ViewPager a cover-flow look: the centred page shows at full size, while its
 * neighbours shrink toward minScale and slide inward so they tuck behind it. The padding ratio and
 * page width are measured on the first call and kept in fields for later calls.
 */
package com.jaltalor.platform.dynamicpage.banner.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 应用于ViewPager 的切面滚动动画
 * 主要通过view的scale的动画显示banner的层叠显示效果
 */
public class CoverPageTransformer implements ViewPager.PageTransformer {

    /**
     * 最大位移
     */
    private float maxTranslation = 0;

    /**
     * viewPager
     */
    private ViewPager viewPager;

    /**
     * 获取itemView 的宽度
     */
    private float viewWidth = 0;

    /**
     * 左侧padding占可见宽度的比例
     */
    private float paddingRatio = 0;

    /**
     * item 最大Scale
     */
    private float maxScale = 1;

    /**
     * item最小Scale
     */
    private float minScale = 0.8f;

    /**
     * item之间的间隔
     */
    private int pageSpacing;


    public CoverPageTransformer(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void transformPage(View page, float position) {

        if (paddingRatio == 0) {
            float paddingLeft = viewPager.getPaddingLeft();
            float paddingRight = viewPager.getPaddingRight();
            // With a 1000 px pager and 100 px padding on each side, the ratio is 100 / 800 =
            // 0.125; a left padding of zero leaves the ratio at 0, so it is computed again on each
            // call.
            paddingRatio = paddingLeft / (viewPager.getMeasuredWidth() - paddingLeft - paddingRight);
        }

        // Subtracting the ratio moves the page resting just after the left padding back to
        // position 0.
        position -= paddingRatio;
        if (viewWidth == 0) {
            viewWidth = page.getWidth();
            //中间缩放率
            float scale = 2 - maxScale - minScale;
            // With the default scales the factor is 2 - 1 - 0.8 = 0.2, so a 600 px page gives a
            // maxTranslation of 60 px.
            maxTranslation = scale * viewWidth / 2;
        }

        // Pages a full slot or more away are pinned at minimum size and the full offset.
        if (position <= -1) {
            page.setTranslationX(maxTranslation + pageSpacing);
            page.setScaleX(minScale);
            page.setScaleY(minScale);
            return;
        } else if (position > 1) {
            page.setScaleX(minScale);
            page.setScaleY(minScale);
            page.setTranslationX(-maxTranslation - pageSpacing);
            return;
        }

        // Scale grows linearly toward the centre: at position 0.5 the gain is 0.2 × 0.5 = 0.1,
        // which gives a scale of 0.9.
        float scale = (maxScale - minScale) * Math.abs(1 - Math.abs(position));
        float translation = -maxTranslation * position;
        //左右位移的距离
        float spacing = pageSpacing;

        // Beyond half a slot, pageSpacing is added in proportion: at -0.75, sub is 0.25, so half
        // of pageSpacing is added.
        if (position <= -0.5) {
            float sub = Math.abs(Math.abs(position) - 0.5f);
            translation += spacing * sub / 0.5f;
            page.setTranslationX(translation);
        } else if (position <= 0) {
            page.setTranslationX(translation);
        } else if (position >= 0.5) {

            float sub = Math.abs(Math.abs(position) - 0.5f);
            translation -= spacing * sub / 0.5f;
            page.setTranslationX(translation);
        } else{
            page.setTranslationX(translation);
        }

        page.setScaleX(minScale + scale);
        page.setScaleY(minScale + scale);

    }
}
