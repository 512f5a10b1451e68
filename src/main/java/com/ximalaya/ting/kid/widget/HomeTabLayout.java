/*
 * Shows a horizontal row of icon-and-label tabs, paints a rounded band and a circle behind the
 * selected tab, and reports selection changes to listeners. A tab is built with newTab, which also
 * builds its TabView, and then placed with addTab, which gives it a position and inserts its view
 * at that child index. Selection always runs through selectTabWithCallback, which updates
 * selectedIndex, switches the old and new TabView states and then dispatches events. A click on a
 * TabView clears that tab's badge and calls Tab.select, which comes back into the layout with
 * callback true. All child sizes come from the pixel fields set in init, which are shrunk on
 * narrow screens and can be enlarged once by setLayoutScale.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.ximalaya.ting.autolayout.LayoutScalable;
import com.ximalaya.ting.kid.baseutils.DeviceUtils;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.fragmentui.ResourceWrapper;
import com.miroria.pad.tingkid.R;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;

public class HomeTabLayout extends LinearLayout implements LayoutScalable {

    /**
     * One fill paint shared by the band and the circle drawn in dispatchDraw.
     */
    private Paint indicatorPaint;
    private final ArrayList<Tab> tabs = new ArrayList<>();
    private final ArrayList<OnTabSelectedListener> tabSelectedListeners = new ArrayList<>();
    private RectCallback rectCallback;
    private RectF indicatorRect;
    /**
     * The child index whose indicator is drawn; onLayout selects this index again on every layout
     * pass.
     */
    private int selectedIndex = 0;
    /**
     * The last enabled tab that was selected; it stays null until the first selection, and
     * selectTabWithCallback uses that to skip the unselected event.
     */
    private Tab selectedTab;
    /**
     * Makes setLayoutScale multiply the sizes at most once.
     */
    private boolean scaleApplied = false;
    /**
     * Also used as the top edge of the indicator band and, times 2.5, as the circle radius.
     */
    private int topPadding;
    private int tabPaddingH;
    private int tabSpacing;
    private int iconSize;
    private int selectedIconSize;
    private int selectedIconInset;
    private int textSize;
    private int iconMarginBottom;
    private int textMarginBottom;
    private int dotSize;
    private int indicatorRadius;

    static {
        // 仅为触发该类的初始化
        new FastOutSlowInInterpolator();
    }

    public HomeTabLayout(Context context) {
        super(context);
        init(context);
    }

    public HomeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HomeTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Acts only when the parent has id layout_app_bar_child, and sets the parent's minimum height
     * to the part below this view's top edge: with parent height 300 and y 120 the minimum becomes
     * 180. It returns early when y is zero or negative, when the parent is not yet measured, or
     * when y lies past the parent's height. The minimum is set only when it differs, which avoids
     * needless re-layout of the parent.
     */
    private void adjustParentMinHeight() {
        if (!(getParent() instanceof ViewGroup)) return;
        if (((ViewGroup) getParent()).getId() != R.id.layout_app_bar_child) return;

        float tranY = getY();
        ViewGroup viewGroup = (ViewGroup) getParent();
        int parentHeight = viewGroup.getMeasuredHeight();
        if (tranY <= 0 || parentHeight <= 0 || parentHeight < tranY) {
            return;
        }

        int minimumHeight = (int) (parentHeight - tranY);
        Logger2.d("HomeTabLayoutTAG", "adjustParentMinHeight " + minimumHeight + ", " + viewGroup.getMinimumHeight() + ", " + parentHeight + ", " + tranY);
        if (viewGroup.getMinimumHeight() != minimumHeight) {
            viewGroup.setMinimumHeight(minimumHeight);
        }
    }

    private void animateTabSelection(int oldIndex, int newIndex, int duration) {
        updateTabSelectionViews(oldIndex, newIndex);
    }

    private TabView createTabView(Tab tab) {  //给 Tab -> TabView绑定
        TabView tabView = new TabView(getContext());
        tabView.setTab(tab);
        tabView.setFocusable(true);
        return tabView;
    }

    /**
     * Listeners are called from the last one added to the first one added.
     */
    private void dispatchTabReselected(Tab tab) {
        for (int i = tabSelectedListeners.size() - 1; i >= 0; i--) {
            tabSelectedListeners.get(i).onTabReselected(tab);
        }
    }

    private void dispatchTabSelected(Tab tab) {
        for (int i = tabSelectedListeners.size() - 1; i >= 0; i--) {
            tabSelectedListeners.get(i).onTabSelected(tab);
        }
    }

    private void dispatchTabUnselected(Tab tab) {
        for (int i = tabSelectedListeners.size() - 1; i >= 0; i--) {
            tabSelectedListeners.get(i).onTabUnselected(tab);
        }
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setClipToPadding(false);
        setClipChildren(false);

        indicatorPaint = new Paint();
        indicatorPaint.setColor(0xFFFFE6B0);
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);

        // Pixel sizes from dp; scaleLayoutParams may shrink them, so every size it touches must
        // be set before that call.
        topPadding = dpToPx(20);
        tabPaddingH = dpToPx(11);
        tabSpacing = dpToPx(2);
        iconSize = dpToPx(56);
        selectedIconSize = dpToPx(72);
        selectedIconInset = dpToPx(2);
        textSize = dpToPx(16);
        iconMarginBottom = dpToPx(4);
        textMarginBottom = dpToPx(8);
        dotSize = dpToPx(10);

        scaleLayoutParams();

        // This runs after scaling, so the radius follows the scaled padding: 20 dp at density 2 is
        // 40 px, which gives a radius of 100 px. Because the centre y equals the radius, the top
        // of the circle touches the top of the view.
        indicatorRadius = (int) (topPadding * 2.5f);


        // The horizontal padding is not scaled, while the top padding leaves room above the band
        // for the circle to rise.
        setPadding(dpToPx(10), topPadding, dpToPx(10), 0);
    }

    /**
     * Reports the hit rect in parent coordinates, and does nothing when no callback is set.
     */
    private void notifyRectChange() {
        if (rectCallback != null) {
            Rect rect = new Rect();
            getHitRect(rect);
            if (rect.isEmpty()) {
                // View 还没执行过布局
                return;
            }
            rectCallback.onRectChange(rect);
        }
    }

    /**
     * The factor is the width in pixels divided by the adjusted density, over 1024, used only when
     * that width is below 1024. For example, 1600 px at density 2 gives 800 and a factor of
     * 0.78125, so an icon of 112 px becomes 87 after the int cast truncates. selectedIconInset is
     * left unscaled.
     */
    private void scaleLayoutParams() {
        float density = ResourceWrapper.getAdjustedDensity();
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // 检查当前分辨率宽度，按1024来计算
        float factor = 1.0f;
        if (density > 0 && metrics.widthPixels / density < 1024.0f) {
            factor = metrics.widthPixels / density / 1024.0f;
            Logger2.d("HomeTabLayoutTAG", "scaleLayoutParams() " + density + ", " + factor + ", " + metrics.widthPixels);
            topPadding = (int) (topPadding * factor);
            tabPaddingH = (int) (tabPaddingH * factor);
            tabSpacing = (int) (tabSpacing * factor);
            iconSize = (int) (iconSize * factor);
            selectedIconSize = (int) (selectedIconSize * factor);
            textSize = (int) (textSize * factor);
            iconMarginBottom = (int) (iconMarginBottom * factor);
            textMarginBottom = (int) (textMarginBottom * factor);
            dotSize = (int) (dotSize * factor);
        }
    }

    /**
     * Does nothing unless both indexes hold a TabView; an index out of range gives null from
     * getChildAt and fails the check.
     */
    private void updateTabSelectionViews(int oldIndex, int newIndex) {
        if (getChildAt(oldIndex) instanceof TabView && getChildAt(newIndex) instanceof TabView) {
            TabView oldTab = (TabView) getChildAt(oldIndex);
            TabView newTab = (TabView) getChildAt(newIndex);
            oldTab.setSelectedState(false);
            newTab.setSelectedState(true);
        }
    }

    /**
     * The indicator is drawn before the children so it sits behind them; a corner radius of 2000
     * makes both ends of the band fully round at any usual height. The circle is centred
     * horizontally on the selected child.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        View selectedView = getChildAt(selectedIndex);
        if (selectedView != null) {
            canvas.drawRoundRect(indicatorRect, 2000, 2000, indicatorPaint);
            canvas.drawCircle(selectedView.getX() + selectedView.getWidth() / 2f, indicatorRadius, indicatorRadius, indicatorPaint);
        }

        super.dispatchDraw(canvas);
    }

    public Tab getSelectedTab() {
        return selectedTab;
    }

    /**
     * Returns the internal list itself, so an element added to it gets no view or position.
     */
    public ArrayList<Tab> getTabs() {
        return tabs;
    }

    /**
     * Listeners that are already present, judged by equals, are not added again.
     */
    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        if (!tabSelectedListeners.contains(listener)) {
            tabSelectedListeners.add(listener);
        }
    }

    /**
     * The tab must come from newTab, or tabView is null. The width fits the selected icon plus
     * padding on both sides, and the height stacks text, margins, the unselected icon and spacing.
     * At density 2 and factor 1 that is 22*2+144 = 188 px wide and 32+16+8+112+4 = 172 px tall.
     */
    public void addTab(Tab tab) {
        tab.setPosition(tabs.size());
        tabs.add(tab);

        LayoutParams lp = new LayoutParams(tabPaddingH * 2 + selectedIconSize, textSize + textMarginBottom + iconMarginBottom + iconSize + tabSpacing);
        addView(tab.tabView, tab.getPosition(), lp);
    }

    /**
     * Any child with zero width means layout has not finished yet.
     */
    boolean hasZeroWidthChild() {
        for (int i = 0, length = getChildCount(); i < length; i++) {
            if (getChildAt(i).getWidth() <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Selecting the same index again on every layout means listeners get onTabReselected after
     * each pass once a tab is selected. On the first pass it selects tab 0 without callback, which
     * sends onTabReselected instead of onTabSelected.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        selectTab(selectedIndex);
        notifyRectChange();
    }

    /**
     * The band covers the full width, from the top padding down to the bottom edge.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        indicatorRect = new RectF(0, topPadding, w, h);
        adjustParentMinHeight();
    }

    /**
     * Uses the real display density rather than the adjusted one, and rounds to the nearest pixel.
     */
    public int dpToPx(float dp) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return Math.round(dp * metrics.density);
    }

    /**
     * Each compound assignment truncates to int. The new sizes are read only when params are next
     * built, in addTab, bindTab and setSelectState.
     */
    @Override
    public void setLayoutScale(float scale) {
        if (scaleApplied) return;

        scaleApplied = true;
        iconSize *= scale;
        selectedIconSize *= scale;
        textSize *= scale;
        requestLayout();
    }

    /**
     * Reports the rect at once if the view has already been laid out.
     */
    public void setRectCallback(RectCallback rectCallback) {
        this.rectCallback = rectCallback;
        notifyRectChange();
    }

    /**
     * Links the tab to this layout and builds its view right away, so setters called later on the
     * tab rebind that view.
     */
    public Tab newTab() {
        Tab tab = new Tab();
        tab.parentLayout = this;
        tab.tabView = createTabView(tab);
        return tab;
    }

    public Tab selectTab(int index) {
        return selectTabWithCallback(index, false);
    }

    /**
     * Returns the tab that was selected before, or null. An index at or above the size returns
     * null, while a negative index makes tabs.get throw. A disabled tab changes nothing, but with
     * callback true listeners still receive onTabSelected for it. When the tab changes and
     * callback is false, listeners get onTabReselected instead of onTabSelected.
     */
    public Tab selectTabWithCallback(int index, boolean callback) {
        if (index >= tabs.size()) {
            return null;
        }
        Tab newTab = tabs.get(index);
        Tab oldTab = selectedTab;

        if (!newTab.enabled) {
            if (callback) {
                dispatchTabSelected(newTab);
            }
            return oldTab;
        }

        selectedIndex = index;
        if (oldTab == newTab) {
            if (oldTab != null) {
                dispatchTabReselected(newTab);
            }
        } else {
            if (!hasZeroWidthChild()) {
                // When there was no previous tab, position 0 stands in as the old index.
                animateTabSelection(oldTab != null ? oldTab.getPosition() : 0, newTab.getPosition(), 300);
            } else {
                updateTabSelectionViews(oldTab != null ? oldTab.getPosition() : 0, newTab.getPosition());
            }
            if (oldTab != null) {
                dispatchTabUnselected(oldTab);
            }
            if (newTab != null) {
                if (callback) {
                    dispatchTabSelected(newTab);
                } else {
                    dispatchTabReselected(newTab);
                }
            }
            // Assigned after dispatch, so a listener that calls getSelectedTab during these events
            // still gets the old tab.
            selectedTab = newTab;
        }

        return oldTab;
    }

    public interface OnTabClickIntercept {
        boolean onTabIntercept(Tab tab);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabReselected(Tab tab);

        void onTabUnselected(Tab tab);
    }

    public interface RectCallback {
        void onRectChange(Rect rect);
    }

    /**
     * A frame holding the icon, the label and an optional badge dot; the icon and label are
     * anchored to the bottom and centred horizontally.
     */
    public class TabView extends FrameLayout {
        private ScaleImageView icon;
        private View dot;
        private TextView label;
        private Tab tab;

        public TabView(Context context) {
            super(context);
            setClipToPadding(false);
            setClickable(true);
        }

        /**
         * Needs bindTab to have run, since icon and label are used without null checks; newTab
         * makes sure of that through setTab. The value 100 is the selected state that
         * ScaleImageView checks.
         */
        public void setSelectedState(boolean selected) {
            icon.setSelectState(selected ? 100 : 0);
            label.setTextColor(selected ? 0xFF6F4C46 : 0xFF98817B);
            if (dot != null) {
                dot.setVisibility(selected ? VISIBLE : INVISIBLE);
            }
        }

        /**
         * Creates the icon and label only once, adds or removes the dot to match the badge, and
         * then reloads the icon source and text on every call. The icon source is chosen in this
         * order: URL or image fallback resource, then drawable, then icon resource.
         */
        void bindTab() {
            if (icon == null) {
                ScaleImageView icon = new ScaleImageView(getContext());
                LayoutParams frameparams = new LayoutParams(iconSize, iconSize);
                // This bottom margin lifts the icon above the label, its margin and the icon gap.
                frameparams.bottomMargin = textSize + textMarginBottom + iconMarginBottom;
                frameparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                addView(icon, frameparams);
                this.icon = icon;
                if (tab.getPosition() == 0) {
                    icon.setSelected(true);
                }
            }
            if (label == null) {
                TextView labelText = new TextView(getContext());
                labelText.setTextColor(0xFF98817B);
                labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                labelText.getPaint().setFakeBoldText(true);
                LayoutParams labelParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                labelParams.bottomMargin = textMarginBottom;
                labelParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                addView(labelText, labelParams);
                label = labelText;
            }


            if (tab.badge == null) {
                if (dot != null) {
                    removeView(dot);
                    dot = null;
                }
            } else if (dot == null) {
                View dot = new View(getContext());
                dot.setBackgroundResource(R.drawable.bg_tab_layout_dot);
                LayoutParams params = new LayoutParams(dotSize, dotSize);
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                params.topMargin = tabSpacing + iconMarginBottom;
                // Puts the dot near the right edge of the unselected icon: at density 2 that is 22
                // + (144-112)/2 = 38 px. If half the dot is wider than that margin, the margin
                // drops to 0.
                int margin = tabPaddingH + (selectedIconSize - iconSize) / 2;
                params.rightMargin = (dotSize / 2 > margin) ? 0 : margin;
                addView(dot, params);
                this.dot = dot;
            }

            if (!TextUtils.isEmpty(tab.imageUrl) || tab.imageFallbackRes > 0) {
                icon.loadImage(tab.imageUrl, tab.imageFallbackRes);
            } else if (tab.iconDrawable != null) {
                icon.setDrawable(tab.iconDrawable);
            } else {
                icon.setIconResources(tab.iconRes, tab.fallbackIconRes);
            }
            label.setText(tab.text);
        }

        /**
         * super.performClick returns true only when a click listener ran, and in that case the
         * click sound has already played; otherwise it is played here. A bound tab always counts
         * as handled, loses its badge, and is selected with callback.
         */
        @Override
        public boolean performClick() {
            boolean handled = super.performClick();
            if (tab != null) {
                if (!handled) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                }
                tab.setBadge(null); // 点击后隐藏提示
                tab.select();
                handled = true;
            }

            return handled;
        }

        /**
         * Rebinds only when a different tab is given; setting the same tab again does nothing.
         */
        void setTab(Tab tab) {
            if (tab != this.tab) {
                this.tab = tab;
                bindTab();
            }
        }
    }

    /**
     * Draws its bitmap itself into destRect instead of through ImageView's drawable; in the
     * selected state it adds a white circle and a larger bitmap box.
     */
    public class ScaleImageView extends AppCompatImageView {  //对首页导航栏的图标按选中状态进行放大或缩小的类

        private Bitmap drawable;
        /**
         * When set, this replaces drawable in the selected state.
         */
        private Bitmap fallbackDrawable;
        private Bitmap currentBitmap;
        private int selectState;
        final Paint circlePaint = new Paint();
        final Paint bitmapPaint = new Paint();
        private final Rect destRect = new Rect();

        private Disposable loadDisposable;

        public ScaleImageView(Context context) {
            super(context);
            circlePaint.setColor(Color.WHITE);
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setAntiAlias(true);
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setDither(true);
        }

        public void setIconResources(int iconId, int fallbackId) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            // Decodes unscaled, and on low-memory devices uses ARGB_4444, which takes half the
            // memory of ARGB_8888.
            options.inPreferredConfig = DeviceUtils.isLowMemoryDevice() ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888;
            drawable = BitmapFactory.decodeResource(getResources(), iconId, options);
            Logger2.i("TabLayoutTAG", "setDrawable() " + (drawable == null ? null : drawable.getWidth()));
            // A fallbackId of 0 keeps the fallback bitmap from before.
            if (fallbackId != 0) {
                fallbackDrawable = BitmapFactory.decodeResource(getResources(), fallbackId, options);
            }
            invalidate();
        }

        /**
         * Disposes of any pending download first, so an earlier request cannot overwrite this one.
         * An empty URL, or a failed download, uses fallbackId as both the normal and the selected
         * bitmap.
         */
        public void loadImage(String url, int fallbackId) {
            if (loadDisposable != null) {
                loadDisposable.dispose();
                loadDisposable = null;
            }
            if (TextUtils.isEmpty(url)) {
                setIconResources(fallbackId, fallbackId);
                return;
            }
            loadDisposable = GlideImageLoader.downloadFileWithListener(getContext(), url, new GlideImageLoader.GlideDownloadListener() {
                @Override
                public void onDownloadFile(File file) {
                    // Decodes the downloaded file from its path and replaces only the normal
                    // bitmap.
                    setDrawable(new BitmapDrawable(file.getAbsolutePath()));
                }

                @Override
                public void onFailure() {
                    setIconResources(fallbackId, fallbackId);
                }
            });
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            if (loadDisposable != null) {
                loadDisposable.dispose();
                loadDisposable = null;
            }
        }

        /**
         * Selected: the box is selectedIconSize inset by selectedIconInset on every side, so with
         * 144 and 4 it runs from 4 to 140, and a white circle fills the view behind it.
         * Unselected: the box runs from 0 to iconSize and shows drawable.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            if (selectState == 100) {
                destRect.left = destRect.top = selectedIconInset;
                destRect.right = destRect.bottom = selectedIconSize - selectedIconInset;
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, circlePaint);
                currentBitmap = fallbackDrawable == null ? drawable : fallbackDrawable;
            } else {
                destRect.left = destRect.top = 0;
                destRect.right = destRect.bottom = iconSize;
                currentBitmap = drawable;
            }
            if (currentBitmap != null && !currentBitmap.isRecycled()) {
                canvas.drawBitmap(currentBitmap, null, destRect, bitmapPaint);
            } else {
                Log.e("ScaleImageView", "onDraw: mDrawBitmap = " + currentBitmap);
            }
        }

        /**
         * A null drawable is ignored, and a drawable that is not a bitmap is rasterised into one.
         */
        public void setDrawable(Drawable drawable) {
            if (drawable == null) return;

            if (drawable instanceof BitmapDrawable) {
                this.drawable = ((BitmapDrawable) drawable).getBitmap();
            } else {
                this.drawable = com.jaltalor.platform.dynamicpage.utils.DrawableUtils.drawableToBitmap(drawable);
            }
            invalidate();
        }

        /**
         * Resizes the view for the state while keeping the same bottom margin as bindTab, so the
         * icon grows upward over the label.
         */
        public void setSelectState(int state) {
            selectState = state;
            FrameLayout.LayoutParams params;
            if (state == 100) {
                params = new FrameLayout.LayoutParams(selectedIconSize, selectedIconSize);
            } else {
                params = new FrameLayout.LayoutParams(iconSize, iconSize);
            }
            params.bottomMargin = textSize + textMarginBottom + iconMarginBottom;
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            setLayoutParams(params);
        }

    }

    /**
     * Holds one tab's data; the setters that change what is shown call updateView to rebind the
     * TabView.
     */
    public static final class Tab {
        HomeTabLayout parentLayout;
        /**
         * Stays -1 until addTab sets it to the tab's index.
         */
        private int position = -1;
        private Object tag;
        private int iconRes;
        private int fallbackIconRes;
        private Drawable iconDrawable;
        private String imageUrl;
        private int imageFallbackRes;
        private CharSequence badge;
        private CharSequence text;
        TabView tabView;
        private boolean enabled = true;

        public int getPosition() {
            return position;
        }

        public Object getTag() {
            return tag;
        }

        /**
         * Throws unless the tab was made by newTab.
         */
        public void select() {
            if (parentLayout == null) {
                throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            parentLayout.selectTabWithCallback(getPosition(), true);
        }

        public Tab setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Clears the other icon sources so that the resource wins in bindTab's order.
         */
        public Tab setIconRes(int iconRes) {
            this.iconRes = iconRes;
            this.iconDrawable = null;
            this.imageUrl = "";
            this.imageFallbackRes = 0;
            updateView();
            return this;
        }

        public Tab setImage(String imageUrl, int fallbackRes) {
            this.iconRes = 0;
            this.iconDrawable = null;
            this.imageUrl = imageUrl;
            this.imageFallbackRes = fallbackRes;
            updateView();
            return this;
        }

        /**
         * Compares by reference, so a different string with the same text still rebinds. Only null
         * or not null matters: any non-null badge shows the dot, and the text is not shown.
         */
        public Tab setBadge(String badge) {
            if (this.badge != badge) {
                this.badge = badge;
                updateView();
            }
            return this;
        }

        public Tab setPosition(int position) {
            this.position = position;
            return this;
        }

        public Tab setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            updateView();
            return this;
        }

        void updateView() {
            if (tabView != null) {
                tabView.bindTab();
            }
        }
    }
}
