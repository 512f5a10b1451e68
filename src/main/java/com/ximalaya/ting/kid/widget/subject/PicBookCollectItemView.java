/*
 * List item view that binds a subscription to a cover image with a VIP tag and a title. The layout
 * comes from getLayoutId, and findViews looks up the cover and title views. bindData reads the
 * subscription's public fields directly into those views, so findViews must have run first.
 */
package com.ximalaya.ting.kid.widget.subject;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.view.exposure.ExposureBaseView;
import com.ximalaya.ting.kid.domain.model.userdata.Subscription;
import com.ximalaya.ting.kid.widget.AlbumTagImageView;
import com.miroria.pad.tingkid.R;

public class PicBookCollectItemView extends ExposureBaseView implements ItemBindable<Subscription> {

    private AlbumTagImageView coverView;

    private TextView titleView;

    public PicBookCollectItemView(Context context) {
        super(context);
    }

    public PicBookCollectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicBookCollectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_pic_book_collect;
    }

    @Override
    protected void findViews() {
        super.findViews();
        coverView = findViewById(R.id.iv_album_cover);
        titleView = findViewById(R.id.tv_album_title);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void bindData(int index, Subscription item) {
        // The subscription's vipType is passed straight to the tag image view. How each value
        // looks is decided there.
        coverView.setVipType(item.vipType);
        // Uses the subscription's coverImageUrl field, with the mipmap resource as the placeholder
        // argument.
        BaseView.loadImage(coverView, item.coverImageUrl, 8, 90, 90, R.mipmap.jaltalor_loading_img_1_to_1);
        // The title is the subscription's albumName field, set as is.
        titleView.setText(item.albumName);
    }
}
