/*
 * Binds one of three album model types into the layout and views inherited from BaseAlbumItemView,
 * filling the cover label, title, description, episode count and play count. Each branch sets the
 * title tag to the id that the inherited exposure callback reports. Episode and play counts appear
 * only for subject albums; the other two types hide them with INVISIBLE, so the row keeps its
 * spacing.
 */
package com.jaltalor.platform.ui.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.model.item.ChipImageItem;
import com.jaltalor.platform.http.bean.subject.GetSubject;
import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.utils.CountFormatter;

public class SubjectAlbumItemView extends BaseAlbumItemView implements ItemBindable<Object> {

    public SubjectAlbumItemView(Context context) {
        super(context);
    }

    public SubjectAlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubjectAlbumItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindData(int position, Object model) {
        if (model instanceof GetSubject.Albums) {
            GetSubject.Albums albums = ((GetSubject.Albums) model);
            int labelType = ChipImageItem.resolveAlbumType(albums);
            int labelRes = ChipImageItem.labelResOfType(labelType);
            coverImage.setTagResId(labelRes);
            loadImage(coverImage, albums.getImgUrl(), 8, 90, 90, R.mipmap.jaltalor_loading_img_1_to_1);

            titleView.setText(albums.getName());
            // Exposure is traced only if this tag is a String, which depends on what getOriginId
            // returns.
            titleView.setTag(albums.getOriginId());

            descView.setText(albums.getDescription());

            // An audio count of zero or less hides the episode count instead of showing "0"; a
            // count of 12 is shown as the text "12".
            if (albums.getAudioCount() > 0) {
                episodeCountView.setText(String.valueOf(albums.getAudioCount()));
                episodeCountView.setVisibility(View.VISIBLE);
            } else {
                episodeCountView.setVisibility(View.INVISIBLE);
            }

            playCountView.setText(CountFormatter.formatCount(albums.getPlaysCount()));
            playCountView.setVisibility(View.VISIBLE);
        } else if (model instanceof GetSubject.PayAlbum) {
            GetSubject.PayAlbum payAlbum = ((GetSubject.PayAlbum) model);
            int labelType;
            // The cover label depends only on the VIP flag, which picks one of two fixed label
            // types; the LimitFreeAlbum branch below uses a third fixed one.
            if (payAlbum.isVip()) {
                labelType = 8961;
            } else {
                labelType = 23;
            }
            int labelRes = ChipImageItem.labelResOfType(labelType);
            coverImage.setTagResId(labelRes);
            loadImage(coverImage, payAlbum.getImgPath(), 8, 90, 90, R.mipmap.jaltalor_loading_img_1_to_1);

            titleView.setText(payAlbum.getTitle());
            titleView.setTag(payAlbum.getAlbumId());

            descView.setText(payAlbum.getDescription());

            episodeCountView.setVisibility(View.INVISIBLE);
            playCountView.setVisibility(View.INVISIBLE);
        } else if (model instanceof LimitFreeAlbumResult.LimitFreeAlbum) {
            LimitFreeAlbumResult.LimitFreeAlbum freeAlbum = ((LimitFreeAlbumResult.LimitFreeAlbum) model);
            int labelType = 36;
            int labelRes = ChipImageItem.labelResOfType(labelType);
            coverImage.setTagResId(labelRes);
            loadImage(coverImage, freeAlbum.getAlbumImgUrl(), 8, 90, 90, R.mipmap.jaltalor_loading_img_1_to_1);

            titleView.setText(freeAlbum.getAlbumName());
            // String.valueOf guarantees a String tag, so limited-free rows always pass the
            // exposure type check.
            titleView.setTag(String.valueOf(freeAlbum.getAlbumOriginId()));

            descView.setText(freeAlbum.getAlbumDesc());

            episodeCountView.setVisibility(View.INVISIBLE);
            playCountView.setVisibility(View.INVISIBLE);
        }
    }

}
