/*
 * Renders two cards side by side from a DoubleChipItem; unlike the square pair, each card also
 * fills a second text view from its subtitle, and its cover uses other loading arguments and
 * another placeholder. findViews caches the children and wires both containers for clicks and
 * exposure. bindData stores the item and fills both halves. onClick and onExposed map the
 * container id back to left or right, so a click or exposure before the first bindData fails on a
 * null cardData.
 */
package com.jaltalor.platform.dynamicpage.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.model.item.DoubleChipItem;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.view.TagRateImageView;
import com.jaltalor.platform.utils.ClickTrackListener;
import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.ximalaya.ting.kid.util.LevelResources;

/**
 * 双列卡片。
 */

public class W_2_NView extends BaseView implements ItemBindable<DoubleChipItem>, ExposureListener.ExposureCallback {
    private TagRateImageView coverImage1;
    private TextView titleText1;
    private TextView playCountText1;
    private ImageView albumTypeIcon1;
    private TagRateImageView coverImage2;
    private TextView titleText2;
    private TextView playCountText2;
    private ImageView albumTypeIcon2;
    /**
     * Item from the latest bindData, shared by onClick and onExposed to resolve which entry a
     * container stands for.
     */
    private DoubleChipItem cardData;

    public W_2_NView(Context context) {
        super(context);
    }

    public W_2_NView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public W_2_NView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public W_2_NView(Context context, ClickTrackListener listener) {
        super(context, listener);
    }

    /**
     * Picks the card entry by container id. Any other view id is still traced, with a null entry.
     */
    @Override
    public void onExposed(View view, long seqNum) {
        ItemDetail albumId = null;
        if (view.getId() == R.id.layout_card_1) {
            albumId = cardData.left.getEntry();
        } else if (view.getId() == R.id.layout_card_2) {
            albumId = cardData.right.getEntry();
        }
        // Traced under the label w_2_n; the second argument 1 is passed unchanged by all three
        // cards here.
        traceItem(view, 1, "w_2_n", albumId, seqNum);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jaltalor_item_dynpage_card_w_2_n;
    }

    @Override
    protected void findViews() {
        coverImage1 = findViewById(R.id.iv_img_1);
        titleText1 = findViewById(R.id.tv_title_1);
        playCountText1 = findViewById(R.id.tv_play_1);
        albumTypeIcon1 = findViewById(R.id.iv_album_res_type_1);
        coverImage2 = findViewById(R.id.iv_img_2);
        titleText2 = findViewById(R.id.tv_title_2);
        playCountText2 = findViewById(R.id.tv_play_2);
        albumTypeIcon2 = findViewById(R.id.iv_album_res_type_2);

        findViewById(R.id.layout_card_1).setOnClickListener(this);
        findViewById(R.id.layout_card_2).setOnClickListener(this);

        // Exposure is watched per container, so each half is traced separately, with its own
        // entry.
        setExposureCallback(findViewById(R.id.layout_card_1), this);
        setExposureCallback(findViewById(R.id.layout_card_2), this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        // Base handling runs for every click before a card's entry is reported.
        super.onClick(v);
        // A click on any other view id gets only the base handling above.
        if (v.getId() == R.id.layout_card_1) {
            notifyItemClick(v, cardData.left.getEntry());
        } else if (v.getId() == R.id.layout_card_2) {
            notifyItemClick(v, cardData.right.getEntry());
        }
    }

    @Override
    public void bindData(int position, DoubleChipItem item) {
        cardData = item;
        setTextOrHide(titleText1, item.left.title);
        // The play-count view shows the item's subtitle text directly, not a number computed here.
        setTextOrHide(playCountText1, item.left.subtitle);
        setImageOrHide(albumTypeIcon1, item.left.getCachedIconRes());
        coverImage1.setTagResId(item.left.getLabelRes());
        // Both halves use identical loading arguments, so their covers match in size and
        // placeholder.
        loadImage(coverImage1, item.left.link, 8, 190, 126, R.mipmap.jaltalor_loading_img_14_to_10);

        setTextOrHide(titleText2, item.right.title);
        setTextOrHide(playCountText2, item.right.subtitle);
        setImageOrHide(albumTypeIcon2, item.right.getCachedIconRes());
        coverImage2.setTagResId(item.right.getLabelRes());
        loadImage(coverImage2, item.right.link, 8, 190, 126, R.mipmap.jaltalor_loading_img_14_to_10);

        // Level badges are set after both images are requested, each from its own half's
        // sortOrder.
        coverImage1.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(item.left.sortOrder));
        coverImage2.setLevelResId(LevelResources.INSTANCE.getAlbumLevelIcon(item.right.sortOrder));
    }
}
