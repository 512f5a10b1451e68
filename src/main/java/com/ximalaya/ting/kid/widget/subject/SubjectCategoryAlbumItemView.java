/*
 * Item view that takes three unrelated album types through one Object-typed bind and fills the
 * same cover and title views for each. bindData checks the runtime type of the item. For each type
 * it picks a tag type, an image URL getter and a title getter. It then maps the tag type to a
 * drawable for the cover. The view reuses the textbook album layout.
 */
package com.ximalaya.ting.kid.widget.subject;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.model.item.ChipImageItem;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.http.bean.subject.GetSubject;
import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.view.TagRateImageView;
import com.miroria.pad.tingkid.R;

public class SubjectCategoryAlbumItemView extends BaseView implements ItemBindable<Object> {

    private TagRateImageView coverView;

    private TextView titleView;

    public SubjectCategoryAlbumItemView(Context context) {
        super(context);
    }

    public SubjectCategoryAlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubjectCategoryAlbumItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_textbook_album;
    }

    @Override
    protected void findViews() {
        // These lookups assume the layout from getLayoutId has already been inflated. bindData
        // dereferences both fields.
        coverView = findViewById(R.id.iv_album_cover);
        titleView = findViewById(R.id.tv_album_title);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void bindData(int index, Object item) {
        // An item of any other type, null included, matches no branch. The views then keep
        // whatever was bound to them before.
        if(item instanceof GetSubject.Albums){
            GetSubject.Albums album = (GetSubject.Albums) item;
            // Regular albums get a tag type derived from the album object itself through
            // resolveAlbumType.
            int tagType = ChipImageItem.resolveAlbumType(album);
            int tagDrawableResId = ChipImageItem.labelResOfType(tagType);
            coverView.setTagResId(tagDrawableResId);
            BaseView.loadImage(coverView, album.getImgUrl(), 8, 90, 90, R.mipmap.jaltalor_loading_img_1_to_1);
            titleView.setText(album.getName());
        }else if(item instanceof GetSubject.PayAlbum){
            GetSubject.PayAlbum album = (GetSubject.PayAlbum) item;
            // VIP pay albums get one fixed tag type and all other pay albums get another.
            int tagType = album.isVip()?8961:23;
            int tagDrawableResId = ChipImageItem.labelResOfType(tagType);
            coverView.setTagResId(tagDrawableResId);
            // Pay albums expose their cover through getImgPath and their title through getTitle,
            // not the getters the other branches use.
            BaseView.loadImage(coverView, album.getImgPath(), 8, 90, 90, R.mipmap.jaltalor_loading_img_1_to_1);
            titleView.setText(album.getTitle());
        }else if(item instanceof LimitFreeAlbumResult.LimitFreeAlbum){
            LimitFreeAlbumResult.LimitFreeAlbum limitFreeAlbum = (LimitFreeAlbumResult.LimitFreeAlbum) item;
            // Every limit-free album gets this one fixed tag type, whatever its own fields say.
            int tagType = 36;
            int tagDrawableResId = ChipImageItem.labelResOfType(tagType);
            coverView.setTagResId(tagDrawableResId);
            // The cover URL and name come from the limit-free album's own getters, with the same
            // placeholder as the other branches.
            BaseView.loadImage(coverView, limitFreeAlbum.getAlbumImgUrl(), 8, 90, 90, R.mipmap.jaltalor_loading_img_1_to_1);
            titleView.setText(limitFreeAlbum.getAlbumName());
        }
    }
}
