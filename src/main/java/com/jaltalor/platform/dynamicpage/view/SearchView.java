/*
 * Renders the search row of a dynamic page. It tints the row's text, icon and rounded background
 * from skin colors when those colors are set, and it turns a tap on the row into an ItemDetail
 * event that it passes to the page through notifyItemClick.
 */
package com.jaltalor.platform.dynamicpage.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.PageAction;
import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.dynamicpage.model.SortableItem;
import com.jaltalor.platform.ui.skin.SkinManager;
import com.jaltalor.platform.utils.DensityUtils;

/**
 * Search entry row of a dynamic page. A tap does not open search here; it dispatches an ItemDetail
 * for the page to handle.
 */
public class SearchView extends BaseView implements SortableItem {
    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jaltalor_item_dynpage_search;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void findViews() {
        // The click listener is this view, so taps reach onClick below, and initListeners has
        // nothing left to register.
        TextView tvSearch = findViewById(R.id.tv_search);
        tvSearch.setOnClickListener(this);

        // A skin color of 0 means none is set, so the layout's own text color and icon stay as
        // they are.
        int fontColor = SkinManager.getColor(4001);
        if (fontColor != 0) {
            tvSearch.setTextColor(fontColor);
            // Element 0 is the left compound drawable, and the layout must give tv_search one
            // because it is used with no null check. setCompoundDrawables keeps that drawable's
            // existing bounds.
            Drawable searchIcon = tvSearch.getCompoundDrawables()[0];
            searchIcon.setColorFilter(fontColor, PorterDuff.Mode.SRC_ATOP);
            tvSearch.setCompoundDrawables(searchIcon, null, null, null);
        }

        int backgroundColor = SkinManager.getColor(4002);
        if (backgroundColor != 0) {
            GradientDrawable drawable = new GradientDrawable();
            // A radius far larger than half the row height rounds both ends fully, which gives a
            // pill shape.
            drawable.setCornerRadius(DensityUtils.dp2px(300.0F));
            drawable.setColor(backgroundColor);
            // setBackground only exists from API 16, so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                tvSearch.setBackgroundDrawable(drawable);
            } else {
                tvSearch.setBackground(drawable);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base handling runs first, and only a tap on the search text builds an event.
        super.onClick(v);
        if (v.getId() == R.id.tv_search) {
            ItemDetail event = new ItemDetail(2561, null, null);
            // The payload of type 12 becomes the event's target, and the page decides from it what
            // to do.
            PageAction.PageActionPayload actionParams = new PageAction.PageActionPayload();
            actionParams.setType(12);
            event.setTarget(actionParams);
            notifyItemClick(v, event);
        }
    }

    /**
     * Sort position given through SortableItem; this class only stores and returns it.
     */
    private int sourceSort;

    @Override
    public void setSourceSort(int sourceSort) {
        this.sourceSort = sourceSort;
    }

    public int getSourceSort() {
        return sourceSort;
    }
}
