/*
 * Shows a single row of item cells, as many as fit the view's width, taking each cell's image,
 * title, stock state and VIP type from the four abstract getters that subclasses implement.
 * setData hides the view for null or empty input and otherwise posts showItems, so the width is
 * read after layout. showItems trims the list to getWindowSize, and fillItems rebuilds one
 * inflated cell per item. Each cell is tagged with its item, and the shared click listener hands
 * that tag to the OnItemClickListener.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ximalaya.ting.kid.ScreenUtils;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.listener.OnItemClickListener;
import com.ximalaya.ting.kid.service.ImageUrlProcessor;
import com.miroria.pad.tingkid.R;

import java.util.List;

public abstract class ShopWindow<T> extends LinearLayout {

    private LayoutInflater inflater;

    private OnItemClickListener<T> onItemClickListener;

    public ShopWindow(Context context) {
        this(context, null);
    }

    public ShopWindow(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ShopWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Shared by every cell. The item comes back from the view tag set in fillItems, so the cast to
     * T holds only for views built there. Clicks are dropped while no item listener is set.
     */
    private View.OnClickListener clickListener = new GuardedClickListener() {
        @Override
        protected void onClickFallback(View view) {
            if (null == onItemClickListener) return;
            onItemClickListener.onItemClick((T) view.getTag());
        }
    };

    /**
     * Clears all children first, so each call replaces the row rather than appending to it. New
     * cells are inflated on every call, so no state from an earlier item carries over.
     */
    private void fillItems(List<T> items) {
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            T item = items.get(i);
            ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.item_album_shop_window, this, false);
            itemView.setOnClickListener(clickListener);
            itemView.setTag(item);

            AlbumTagImageView avatar = itemView.findViewById(R.id.img_cover);
            avatar.setVipType(getVipType(item));

            String imageUrl = getImageUrl(item);
            if (!TextUtils.isEmpty(imageUrl)) {
                Context context = avatar.getContext().getApplicationContext();
                // URLs that already contain op_type are used unchanged; all others are passed
                // through resizeImageUrl with a factor of 0.35.
                if (!imageUrl.contains("op_type")) {
                    imageUrl = ImageUrlProcessor.getInstance().resizeImageUrl(imageUrl, .35f);
                }
                GlideImageLoader.GlideBuild build = GlideImageLoader.forContext(context);
                build.setUrl(imageUrl);
                build.placeholder(R.drawable.bg_place_holder);
                build.into(avatar);
            }
            TextView name = itemView.findViewById(R.id.txt_name);
            name.setText(getTitle(item));

            if (isOutOfStock(item)) {
                avatar.setOutOfStock(true);
                name.setAlpha(0.5f);
            } else {
                avatar.setOutOfStock(false);
            }

            addView(itemView);
        }
    }

    private boolean isLandscape() {
        Configuration mConfiguration = getContext().getResources().getConfiguration();
        return mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void showItems(List<T> items) {
        int size = items.size();
        int wordMax = getWindowSize();
        if (size > wordMax) {
            size = wordMax;
        }
        // If the width is still 0, size becomes 0 and the row is left empty while the view stays
        // visible.
        items = items.subList(0, size);
        fillItems(items);
    }

    /**
     * Cell pitch in pixels: 104 dp wide in landscape or 58 dp in portrait, plus 16 dp.
     */
    private int getItemSize() {
        int cellWidth = (isLandscape() ? ScreenUtils.dpToPx(getContext(), 104) : ScreenUtils.dpToPx(getContext(), 58)) + 0;
        return cellWidth + ScreenUtils.dpToPx(getContext(), 16);
    }

    /**
     * Integer division drops a partial cell. For example, a 600 dp wide row fits 600 / 120 = 5
     * cells in landscape and 600 / 74 = 8 in portrait.
     */
    private int getWindowSize() {
        return getWidth() / getItemSize();
    }

    public void setData(List<T> items) {
        if (null == items || items.size() == 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Posting defers the count until the view has been laid out, so getWidth returns its real
        // size.
        post(() -> showItems(items));
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    protected abstract String getImageUrl(T item);

    protected abstract String getTitle(T item);

    protected abstract boolean isOutOfStock(T item);

    protected abstract int getVipType(T item);
}
