/*
 * Fills a home header with a second layout, second default drawables and its own preference keys
 * for the background and cat images, while reading the welcome JSON and click URL from the same
 * keys as the base view. It places the welcome label by its right and bottom margins, using the
 * `relatePos2`, `bgImgUrl2` and `fontColor2` fields of the welcome config. Once attached, it looks
 * in its parent for a `HomeTabLayout` and moves the label's left margin to that tab layout's
 * reported rectangle.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.platform.utils.GsonHelper;
import com.ximalaya.ting.android.opensdk.util.BaseSharedPreferencesUtil;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.miroria.pad.tingkid.R;

public class HomeHeadBgLandView extends HomeHeadBgView {

    public HomeHeadBgLandView(@NonNull Context context) {
        super(context);
    }

    public HomeHeadBgLandView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeHeadBgLandView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_home_head_bg_land;
    }

    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    @Override
    protected void setupMeasureCallback() {
        // Runs from the superclass constructor just after inflation, so these are the XML margins,
        // captured before any callback changes them; they become the fallback when the measured
        // size is not positive.
        int defaultRight = ((LayoutParams) welcomeView.getLayoutParams()).rightMargin;
        int defaultBotom = ((LayoutParams) welcomeView.getLayoutParams()).bottomMargin;
        // The callback gets the cat view's measured width and height and recomputes the label
        // position each time they are reported.
        catView.setOnMeasureCallback((with, height) -> updateRightBottomMargin(defaultRight, defaultBotom, with, height));
    }

    @Override
    public void refreshViews() {
        // Also runs during construction through the superclass `initView`, and each call replaces
        // `headConfig` with a freshly read copy.
        headConfig = loadConfig(getContext());
        loadCatImage(headConfig.ipImgUrl, R.drawable.img_head_cat_land);
        loadBackground(bgView, headConfig.bgImgUrl, R.drawable.img_head_bg_land);
        updateWelcomeStyle();
        updateWelcomeText();
    }

    @NonNull
    private HeadConfig loadConfig(Context context) {
        HeadConfig headConfig = new HeadConfig();
        BaseSharedPreferencesUtil preferencesUtil = SharedPreferencesUtil.getInstance(context);
        // Only the two image URLs use keys of their own here; the welcome and click keys are the
        // same ones the base view reads.
        headConfig.bgImgUrl = preferencesUtil.getString("dict_app_home_top_land_bgimg_url");
        headConfig.ipImgUrl = preferencesUtil.getString("dict_app_home_top_land_ipimg_url");
        headConfig.welcome = GsonHelper.fromJson(preferencesUtil.getString("dict_app_home_top_welcome"), HomeHeadBgView.HeadWelcome.class);
        headConfig.clickUrl = preferencesUtil.getString("dict_app_home_top_click_url");
        return headConfig;
    }

    /**
     * Example: for a 1000 by 400 cat view with no `relatePos2`, the right margin is 410 and the
     * bottom margin is 108. With `"0.5,0.3"` they are 500 and 120. With only `"0.5"`, the first
     * ratio is already set before `arr[1]` throws, so the result is 500 and 108.
     */
    private void updateRightBottomMargin(int defaultRight, int defaultBotom, int wideWidth, int wideHeight) {
        int defaultRightStart = defaultRight;
        int defaultBottomStart = defaultBotom;
        // A zero or negative size keeps the captured XML margins.
        if (wideWidth > 0 && wideHeight > 0) {
            float defaultLeftRatio = 0.41f;
            float defaultBorromRatio = 0.27f;
            if (headConfig != null && headConfig.welcome != null && !TextUtils.isEmpty(headConfig.welcome.relatePos2)) {
                try {
                    String[] arr = headConfig.welcome.relatePos2.split(",");
                    defaultLeftRatio = Float.valueOf(arr[0]);
                    defaultBorromRatio = Float.valueOf(arr[1]);
                    JaltalorLog.info("HomeHeadBgView defaultLeftRatio() ", defaultLeftRatio, defaultBorromRatio);
                } catch (Exception e) {
                }
            }
            // The cast to int truncates toward zero, so fractional pixels are dropped.
            defaultRightStart = (int) (wideWidth * defaultLeftRatio);
            defaultBottomStart = (int) (wideHeight * defaultBorromRatio);
        }
        LayoutParams lp = (LayoutParams) welcomeView.getLayoutParams();
        lp.rightMargin = defaultRightStart;
        lp.bottomMargin = defaultBottomStart;
        welcomeView.setLayoutParams(lp);
    }

    @Override
    protected void updateWelcomeStyle() {
        // Needs `headConfig` already set by `refreshViews`. It reads the `2` variants of the image
        // and colour fields, where the base reads the plain ones.
        HeadWelcome welcome = headConfig.welcome;
        if (welcome != null) {
            loadBackground(welcomeView, welcome.bgImgUrl2, R.drawable.img_head_font_bg_land);
            if (!TextUtils.isEmpty(welcome.fontColor2)) {
                try {
                    // `Color.parseColor` throws `IllegalArgumentException` on an unknown colour
                    // string; the label then keeps its current colour.
                    welcomeView.setTextColor(Color.parseColor(welcome.fontColor2));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The label's left edge follows the right edge of the rectangle the tab layout reports. Right
     * and bottom margins are handled separately, by the measure callback.
     */
    private void updateLeftMargin(Rect rect) {
        JaltalorLog.verbose("HomeHeadBgLandView", "onRectChange() " + rect);
        LayoutParams lp = (LayoutParams) welcomeView.getLayoutParams();
        lp.leftMargin = rect.right;
        welcomeView.setLayoutParams(lp);
    }

    private void bindTabLayout(HomeTabLayout tabLayout) {
        tabLayout.setRectCallback(rect -> updateLeftMargin(rect));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // `findViewById` on the parent searches that parent's whole subtree. If no view with that
        // id exists, nothing is bound and the left margin stays as laid out.
        if (getParent() instanceof ViewGroup) {
            HomeTabLayout tabLayout = ((ViewGroup) getParent()).findViewById(R.id.home_tab_layout);
            JaltalorLog.verbose("HomeHeadBgLandView", "onAttachedToWindow() " + tabLayout);
            if (tabLayout != null) {
                bindTabLayout(tabLayout);
            }
        }
    }
}
