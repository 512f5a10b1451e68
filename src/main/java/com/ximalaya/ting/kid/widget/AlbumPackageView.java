package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltalor.platform.utils.ClickTrackListener;
import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.ximalaya.ting.kid.domain.model.album.Album;
import com.ximalaya.ting.kid.domain.model.column.AlbumPackage;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical list of album rows under an optional bold title, built from an AlbumPackage. setData
 * sizes the container from row and title heights measured once, then grows or shrinks the row list
 * through AlbumItemView's pool. It then rebinds every row and tags it with its Album. Clicks and
 * exposures both read that tag. Clicks go to the registered listener together with the package,
 * and exposures go to the tracker given at construction.
 */
public class AlbumPackageView extends LinearLayout {

    private List<AlbumItemView> itemViews;
    private AlbumPackage albumPackage;
    private TextView titleView;
    private OnAlbumPackageItemClickListener itemClickListener;
    /**
     * Static and set by the first instance's initViews, so every package view shares the same
     * measured heights.
     */
    private static int itemHeight;
    private static int titleHeight;
    private ClickTrackListener exposureTracker;

    private OnClickListener itemClickHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored until a listener is registered. The Album comes from the row's
            // tag.
            if (itemClickListener == null) {
                return;
            }
            itemClickListener.onAlumPackageItemClick(v, (Album) v.getTag(), albumPackage);
        }
    };

    /**
     * Kept in a field so that every row shares one callback instance.
     */
    private ExposureListener.ExposureCallback exposureCallback = this::onItemExposed;

    public AlbumPackageView(Context context, ClickTrackListener exposureTracker) {
        super(context);
        this.exposureTracker = exposureTracker;
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        itemViews = new ArrayList<>();

        titleView = new TextView(getContext());

        int paddingH = DensityUtil.dpToPx(getContext(), 16.0f);
        int paddingV = DensityUtil.dpToPx(getContext(), 10.0f);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        // 16dp padding on the left, top and right, and 10dp at the bottom. The text is 20sp bold.
        titleView.setPadding(paddingH, paddingH, paddingH, paddingV);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        addView(titleView);

        // 单条目高度计算
        AlbumItemView item = AlbumItemView.obtain(getContext());
        // Measured only once, with unspecified specs (0, 0), which gives the natural height of a
        // row and of the title.
        if (itemHeight == 0) {
            item.measure(0, 0);
            itemHeight = item.getMeasuredHeight();
            item.getMeasuredWidth();

            titleView.measure(0, 0);
            titleHeight = titleView.getMeasuredHeight();
        }
    }

    private void onItemExposed(View view, long minTimeInMillis) {
        // Nothing is reported when there is no tracker or when the view's tag is not an Album.
        if (exposureTracker == null || !(view.getTag() instanceof Album)) return;
        Album album = (Album) view.getTag();
        // Every album is reported with position 1 and an empty string, along with its id and name.
        exposureTracker.onClickTrack(view, 1, "", String.valueOf(album.id), album.name, minTimeInMillis);
    }

    public void setData(AlbumPackage albumPackage) {
        this.albumPackage = albumPackage;
        boolean hasHeader = !TextUtils.isEmpty(albumPackage.name);
        // 容器高度适配
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * albumPackage.albums.size() + (hasHeader ? titleHeight : 0)));

        if (TextUtils.isEmpty(albumPackage.name)) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(albumPackage.name);
        }

        int currentSize = itemViews.size();
        int newSize = albumPackage.albums.size();
        if (currentSize > newSize) {
            // Each pass removes the row at index newSize, which is always the first surplus row.
            // Shrinking from 5 rows to 3 recycles what were rows 3 and 4.
            for (int i = newSize; i < currentSize ; i++) {
                AlbumItemView itemView = itemViews.get(newSize);
                itemView.recycle();
                itemViews.remove(newSize);
            }
        } else if (currentSize < newSize) {
            for (int i = currentSize; i < newSize; i++) {
                // New rows get the shared exposure callback before being added at the end.
                AlbumItemView itemView = AlbumItemView.obtain(getContext());
                itemView.setExposureCallback(exposureCallback);
                addView(itemView);
                itemViews.add(itemView);
            }
        }

        currentSize = itemViews.size();
        for (int i = 0; i < currentSize; i++) {
            AlbumItemView itemView = itemViews.get(i);
            // clear runs first because it removes the click listener, and the new guarded listener
            // is attached after it. The tag is set last and is read by both the click and the
            // exposure handlers.
            itemView.clear();
            itemView.setOnClickListener(new GuardedClickListener(itemClickHandler));
            itemView.setData(albumPackage.albums.get(i));
            itemView.setTag(albumPackage.albums.get(i));
        }

    }

    public void setOnAlbumItemClickListener(OnAlbumPackageItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnAlbumPackageItemClickListener {
        void onAlumPackageItemClick(View v, Album album, AlbumPackage albumPackage);
    }

}
