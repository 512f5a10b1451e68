/*
 * Shows a square album tile that holds only a labelled cover and a title, bound from any of three
 * album model types, and forwards cover taps to a child click listener with a position supplied
 * from outside. Click routing depends on bindItemListener, which stores the listener and position
 * that onClick later uses; until it is called, taps on the cover do nothing. Exposure tracing
 * reads the album id back from the title tag set in bindData.
 */
package com.jaltalor.platform.ui.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.model.item.ChipImageItem;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.http.bean.subject.GetSubject;
import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult;
import com.jaltalor.platform.ui.base.adapter.ItemBinder;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.view.TagRateImageView;
import com.jaltalor.platform.utils.ClickTrackListener;
import com.jaltalor.platform.utils.exposure.ExposureListener;

public class SubjectAlbumSquareGridItemView extends BaseView implements ItemBindable<Object>, ItemBinder {

    protected TagRateImageView coverImage;
    protected TextView titleView;
    /**
     * Both stay unset until bindItemListener runs, and position starts at 0 as the default value
     * of an int field.
     */
    private ChildClickListener childClickListener;
    private int position;

    public SubjectAlbumSquareGridItemView(Context context) {
        super(context);
    }

    public SubjectAlbumSquareGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubjectAlbumSquareGridItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SubjectAlbumSquareGridItemView(Context context, ClickTrackListener clickTrackListener) {
        super(context, clickTrackListener);
    }

    @Override
    public void bindItemListener(ChildClickListener clickListener, int position) {
        this.childClickListener = clickListener;
        // This stored position, not the one passed to bindData, is the value that onClick reports.
        this.position = position;
    }

    @Override
    public void bindData(int position, Object model) {
        if (model instanceof GetSubject.Albums) {
            GetSubject.Albums albums = ((GetSubject.Albums) model);
            int labelType = ChipImageItem.resolveAlbumType(albums);
            int labelRes = ChipImageItem.labelResOfType(labelType);
            coverImage.setTagResId(labelRes);
            // These load arguments differ from the list-row album views only in the two size
            // values, which are 150 here where those views pass 90.
            loadImage(coverImage, albums.getImgUrl(), 8, 150, 150, R.mipmap.jaltalor_loading_img_1_to_1);

            titleView.setText(albums.getName());
            titleView.setTag(albums.getOriginId());
        } else if (model instanceof GetSubject.PayAlbum) {
            GetSubject.PayAlbum payAlbum = ((GetSubject.PayAlbum) model);
            int labelType;
            // The label type depends only on the VIP flag, which chooses between two fixed values.
            if (payAlbum.isVip()) {
                labelType = 8961;
            } else {
                labelType = 23;
            }

            int labelRes = ChipImageItem.labelResOfType(labelType);
            coverImage.setTagResId(labelRes);
            loadImage(coverImage, payAlbum.getImgPath(), 8, 150, 150, R.mipmap.jaltalor_loading_img_1_to_1);

            titleView.setText(payAlbum.getTitle());
            titleView.setTag(payAlbum.getAlbumId());
        } else if (model instanceof LimitFreeAlbumResult.LimitFreeAlbum) {
            LimitFreeAlbumResult.LimitFreeAlbum freeAlbum = ((LimitFreeAlbumResult.LimitFreeAlbum) model);
            int labelType = 36;
            int labelRes = ChipImageItem.labelResOfType(labelType);
            coverImage.setTagResId(labelRes);
            loadImage(coverImage, freeAlbum.getAlbumImgUrl(), 8, 150, 150, R.mipmap.jaltalor_loading_img_1_to_1);

            titleView.setText(freeAlbum.getAlbumName());
            // String.valueOf makes this tag a String, so limited-free tiles always pass the
            // exposure type check; the other branches pass it only if their id getters return
            // Strings.
            titleView.setTag(String.valueOf(freeAlbum.getAlbumOriginId()));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jaltalor_item_subject_album_square_grid;
    }

    @Override
    protected void findViews() {
        coverImage = findViewById(R.id.iv_img);
        titleView = findViewById(R.id.tv_title);
        // Only the cover forwards clicks. Taps on the title do not reach childClickListener.
        coverImage.setOnClickListener(this);
        setExposureCallback(findViewById(R.id.ll_album_root), new ExposureListener.ExposureCallback() {
            @Override
            public void onExposed(View view, long exposedDuration) {
                Object object = titleView.getTag();
                if (!(object instanceof String)) {
                    return;
                }
                // Unlike the other album item views, this one traces the event only when the
                // inherited listener is set.
                if (null != listener) {
                    traceEvent(view, 1, "",
                            String.valueOf(object), titleView.getText().toString(),
                            exposedDuration);
                }
            }
        });
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void onClick(View v) {
        // Any other view routed here is ignored, and a missing child listener also makes the tap a
        // no-op.
        if (v == coverImage) {
            if (null != childClickListener) {
                childClickListener.onChildClick(v, position);
            }
        }

    }
}
