package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pools.SynchronizedPool;

import com.bumptech.glide.Glide;
import com.jaltalor.platform.ui.view.exposure.ExposureConstraintLayout;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.album.Album;
import com.ximalaya.ting.kid.service.ImageUrlProcessor;
import com.ximalaya.ting.kid.util.DensityUtil;
import com.ximalaya.ting.kid.util.NumberUtils;
import com.miroria.pad.tingkid.R;

/**
 * Portrait album row with the same binding as the landscape row, plus a ripple background, padding
 * and a static pool shared by every instance. obtain takes a pooled view for reuse, and recycle
 * clears it, detaches it and returns it to the pool, so each obtain is paired with one recycle.
 * The visibility passed to setVisibleToUser decides whether setData pauses Glide requests for the
 * view's context.
 */
public class AlbumItemView extends ExposureConstraintLayout implements IAlbumItemView {

    /**
     * Shared by all instances and holds at most five views. Releasing into a full pool drops the
     * view.
     */
    private static SynchronizedPool<AlbumItemView> viewPool = new SynchronizedPool<>(5);
    private AlbumTagImageView coverImage;
    private TextView nameText;
    private TextView descText;
    private TextView playTimesText;
    private ImageView playButton;
    private View readingIndicator;
    private boolean isVisibleToUser;

    public AlbumItemView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {

        // Resolves the theme's selectableItemBackground resource, then reads the drawable from
        // that style, so the row shows the platform's pressed feedback.
        TypedValue outValue = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        int[] attrs = new int[]{android.R.attr.selectableItemBackground};

        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(outValue.resourceId, attrs);
        Drawable selectableItemBackground = typedArray.getDrawable(0);
        setBackground(selectableItemBackground);
        // The TypedArray must be recycled once the drawable has been read.
        typedArray.recycle();

        setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Vertical padding is 8dp. Horizontal padding uses the edge_gap_h dimension, truncated to
        // whole pixels.
        int padding = DensityUtil.dpToPx(getContext(), 8.0f);
        int dimensionPixelSize = (int) getContext().getResources().getDimension(R.dimen.edge_gap_h);
        setPadding(dimensionPixelSize, padding, dimensionPixelSize, padding);

        LayoutInflater.from(getContext()).inflate(R.layout.item_album, this);

        coverImage = findViewById(R.id.img_cover);
        nameText = findViewById(R.id.txt_name);
        descText = findViewById(R.id.txt_desc);
        playTimesText = findViewById(R.id.txt_play_times);
        playButton = findViewById(R.id.btn_play);
        readingIndicator = findViewById(R.id.img_reading_indicator);
    }

    public static AlbumItemView obtain(Context context) {
        AlbumItemView instance = viewPool.acquire();
        // A pooled view created with a different context object is dropped and a new one is built,
        // so the returned view always uses the caller's context.
        if (instance == null || instance.getContext() != context) {
            instance = new AlbumItemView(context);
        }
        return instance;
    }

    @Override
    public void clear() {
        coverImage.setImageBitmap(null);
        setOnClickListener(null);
        playButton.setOnClickListener(null);
    }

    /**
     * SynchronizedPool throws if a view already in the pool is released again, so recycle must run
     * exactly once for each obtain.
     */
    @Override
    public void recycle() {
        clear();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        viewPool.release(this);
    }

    @Override
    public void setData(Album album) {
        nameText.setText(album.name);
        descText.setText(album.briefIntro);
        playTimesText.setText(NumberUtils.formatCountCn(album.playTimes));
        coverImage.setVipType(album.type);
        if (!TextUtils.isEmpty(album.coverImageUrl)) {
            // Loads through the context, so the pauseRequests call below affects every Glide
            // request started through that same context, not only this cover.
            GlideImageLoader.GlideBuild glideBuild = GlideImageLoader.forContext(coverImage.getContext());
            glideBuild.setUrl(ImageUrlProcessor.getInstance().resizeImageUrl(album.coverImageUrl, 0.35f));
            glideBuild.placeholder(R.drawable.bg_place_holder);
            glideBuild.into(coverImage);
            if (!isVisibleToUser) {
                Glide.with(coverImage.getContext()).pauseRequests();
            }
        } else {
            Glide.with(coverImage.getContext()).load(R.drawable.bg_place_holder).into(coverImage);
        }
        // The reading indicator shows only for albums that support reading.
        readingIndicator.setVisibility(album.isReadSupported ? VISIBLE : GONE);
    }

    @Override
    public void setOnButtonPlayClickListener(OnClickListener listener) {
        playButton.setOnClickListener(listener);
    }

    @Override
    public void setVisibleToUser(String key, boolean visible) {
        // key is not used. Only the visibility flag is kept for the next setData call.
        isVisibleToUser = visible;
    }

}
