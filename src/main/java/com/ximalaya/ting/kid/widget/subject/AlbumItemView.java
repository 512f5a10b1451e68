/*
 * List item view that shows a textbook album as a tagged cover image above a title. getLayoutId
 * supplies the layout, and findViews looks up the cover and title views inside it. bindData then
 * fills those views for each album. findViews must have run before bindData, since bindData uses
 * the looked-up fields without a null check.
 */
package com.ximalaya.ting.kid.widget.subject;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.model.item.ChipImageItem;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.http.bean.subject.TextbookAlbum;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.view.TagRateImageView;
import com.jaltalor.platform.ui.view.exposure.ExposureBaseView;
import com.miroria.pad.tingkid.R;

public class AlbumItemView extends ExposureBaseView implements ItemBindable<TextbookAlbum.Data>{

    private TagRateImageView coverView;

    private TextView titleView;

    public AlbumItemView(Context context) {
        super(context);
    }

    public AlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_textbook_album;
    }

    @Override
    protected void findViews() {
        super.findViews();
        // Both ids must exist in item_textbook_album, or the fields stay null and bindData fails.
        coverView = findViewById(R.id.iv_album_cover);
        titleView = findViewById(R.id.tv_album_title);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void bindData(int index, TextbookAlbum.Data item) {
        // The tag is derived only from the paid and VIP flags, in the order resolveAlbumType passes
        // them; the third argument is always false here.
        int tagType = ChipImageItem.resolveTypeFromFlags(item.isPaid(), item.isVip(), false);
        // Maps the resolved tag type to a drawable resource id, which the cover view takes as its
        // tag.
        int tagDrawableResId = ChipImageItem.labelResOfType(tagType);
        coverView.setTagResId(tagDrawableResId);
        // Loads the album's image URL into the cover view. The mipmap resource is passed as the
        // placeholder argument.
        BaseView.loadImage(coverView, item.getImgUrl(), 8, 90, 90, R.mipmap.jaltalor_loading_img_1_to_1);
        // The title comes from the album name as returned, with no fallback for a missing name.
        titleView.setText(item.getName());
    }
}
