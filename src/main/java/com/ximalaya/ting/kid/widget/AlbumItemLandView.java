/*
 * Landscape album row that inflates the shared album item layout and binds an Album to its cover,
 * name, intro, play count and reading indicator. setData loads the cover through Glide and pauses
 * requests when the row is not visible, using the flag set by setVisibleToUser. clear drops the
 * cover bitmap and both click listeners. recycle also detaches the row from its parent and puts it
 * into its pool.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pools.SynchronizedPool;

import com.bumptech.glide.Glide;
import com.jaltalor.platform.ui.view.exposure.ExposureFrameLayout;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.album.Album;
import com.ximalaya.ting.kid.service.ImageUrlProcessor;
import com.ximalaya.ting.kid.util.NumberUtils;
import com.miroria.pad.tingkid.R;

/**
 * Landscape album row. recycle() clears it and hands it to its own viewPool, which is sized 5
 * and belongs to this instance.
 */
public class AlbumItemLandView extends ExposureFrameLayout implements IAlbumItemView {

    private AlbumTagImageView coverImage;
    private TextView nameText;
    private TextView descText;
    private TextView playTimesText;
    private ImageView playButton;
    private View readingIndicator;
    private boolean isVisibleToUser;
    /**
     * Pool held by each instance, with room for up to five views; recycle releases this view into
     * it.
     */
    private SynchronizedPool<AlbumItemLandView> viewPool = new SynchronizedPool<>(5);

    public AlbumItemLandView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {

        // Full width, with the height taken from the content.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LayoutInflater.from(getContext()).inflate(R.layout.item_album, this);

        coverImage = findViewById(R.id.img_cover);
        nameText = findViewById(R.id.txt_name);
        descText = findViewById(R.id.txt_desc);
        playTimesText = findViewById(R.id.txt_play_times);
        playButton = findViewById(R.id.btn_play);
        readingIndicator = findViewById(R.id.img_reading_indicator);
    }

    @Override
    public void clear() {
        coverImage.setImageBitmap(null);
        setOnClickListener(null);
        playButton.setOnClickListener(null);
    }

    @Override
    public void recycle() {
        clear();
        // The view is removed from its parent before pooling, so it can later be added elsewhere
        // without still having a parent.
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
        // An empty or null cover URL shows the placeholder directly instead of requesting a
        // resized image.
        if (!TextUtils.isEmpty(album.coverImageUrl)) {
            GlideImageLoader.GlideBuild glideBuild = GlideImageLoader.forView(coverImage);
            // Requests the cover resized by a factor of 0.35 through ImageUrlProcessor.
            glideBuild.setUrl(ImageUrlProcessor.getInstance().resizeImageUrl(album.coverImageUrl, 0.35f));
            glideBuild.placeholder(R.drawable.bg_place_holder);
            glideBuild.into(coverImage);
            // Glide.with(view) pauses every request of the request manager tied to this view's
            // host, not only this load, whenever the row is reported hidden.
            if (!isVisibleToUser) {
                Glide.with(coverImage).pauseRequests();
            }
        } else {
            Glide.with(coverImage).load(R.drawable.bg_place_holder).into(coverImage);
        }

        readingIndicator.setVisibility(album.isReadSupported ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setOnButtonPlayClickListener(OnClickListener listener) {
        playButton.setOnClickListener(listener);
    }

    @Override
    public void setVisibleToUser(String recommendId, boolean isVisible) {
        // recommendId is not used. Only the flag is stored, and it takes effect on the next
        // setData call.
        isVisibleToUser = isVisible;
    }
}
