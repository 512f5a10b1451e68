/*
 * Supplies the layout and child-view lookup for an album row whose contents are filled in by
 * subclasses, and reports an exposure event for the row root once it has been seen. The exposure
 * callback reads the album id back from the title view's tag, so it only traces after a subclass
 * has bound data and stored a String id there.
 */
package com.jaltalor.platform.ui.adapter.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.ui.view.TagRateImageView;
import com.jaltalor.platform.utils.exposure.ExposureListener;

public class BaseAlbumItemView extends BaseView {

    protected TagRateImageView coverImage;
    protected TextView titleView;
    protected TextView descView;
    protected TextView episodeCountView;
    protected TextView playCountView;

    public BaseAlbumItemView(Context context) {
        super(context);
    }

    public BaseAlbumItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAlbumItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jaltalor_item_album;
    }

    @Override
    protected void findViews() {
        coverImage = findViewById(R.id.iv_img);
        titleView = findViewById(R.id.tv_title);
        descView = findViewById(R.id.tv_desc);
        episodeCountView = findViewById(R.id.tv_episode_count);
        playCountView = findViewById(R.id.tv_play_count);
        // The callback runs later, on exposure, so it reads the title tag and text as they are at
        // that moment; a row that was never bound, or whose tag is not a String, is skipped
        // silently.
        setExposureCallback(findViewById(R.id.layout_l_big_1_root), new ExposureListener.ExposureCallback() {
            @Override
            public void onExposed(View view, long exposedDuration) {
                Object object = titleView.getTag();
                if (!(object instanceof String)) {
                    return;
                }
                traceEvent(view, 1, "",
                        String.valueOf(object), titleView.getText().toString(),
                        exposedDuration);
            }
        });
    }

    @Override
    protected void initListeners() {

    }
}
