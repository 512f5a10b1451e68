/*
 * Shows the signed-in user's collected albums. It fetches a page of subscriptions through
 * ContentService and hands them to a PicBookCollectLayout, and it toggles the ll_pic_book_collect
 * container. bindData renders any cached result at once; loadSubscribes then requests fresh data
 * only when nothing is cached or a different item was bound, and its callbacks post back onto the
 * view before they change any state. Clicks from the layout return through trackClick, which
 * reports a trace event and forwards an ItemDetail via notifyItemClick. setContentService must be
 * called before binding, or no request is made.
 */
package com.jaltalor.platform.dynamicpage.view.card;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.dynamicpage.model.item.PicBookCollectItem;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceParams;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.utils.DensityUtils;
import com.ximalaya.ting.kid.data.web.AccountManager;
import com.ximalaya.ting.kid.domain.model.track.SubscribeAlbums;
import com.ximalaya.ting.kid.domain.model.userdata.Subscription;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.TingService;

/**
 * 我收藏过的绘本
 */
public class PicBookCollectView extends BaseView implements ItemBindable<PicBookCollectItem> {

    private static final String TAG = PicBookCollectView.class.getSimpleName();

    /**
     * Result of the last successful request, reused across binds; a logged-out bind clears it.
     */
    private SubscribeAlbums subscribeAlbums;
    /**
     * Token for the most recent request; it is marked cancelled when the view is detached from the
     * window.
     */
    private TingService.CancelToken subscribeRequest;
    private ContentService contentService;
    /**
     * The item that the cached result belongs to; loadSubscribes compares it by reference.
     */
    private PicBookCollectItem cardData;

    private PicBookCollectLayout collectLayout;

    private View emptyView;

    /**
     * A cover click builds type 257, with the album name in link and the album id as text in
     * title. The footer, or a cover with no subscription, builds type 258 with no other fields
     * set.
     */
    private void trackClick(View view, Subscription subscription, boolean isMore) {
        ItemDetail item = new ItemDetail();
        if (!isMore && subscription != null){
            TraceParams params = new TraceParams();
            params.putString("title", subscription.albumName);
            params.putLong("id", subscription.albumId);
            TraceReporter.report(TraceEventId.CHANNEL_COLLECT_PIC_BOOK, null, params.toPairArray());

            item.setLink(subscription.albumName);
            item.setType(257);
            item.setTitle(String.valueOf(subscription.albumId));
            item.setData(subscription);

            notifyItemClick(view,item);
        } else {
            TraceReporter.report(TraceEventId.CHANNEL_COLLECT_PIC_BOOK_MORE, null);
            item.setType(258);
            notifyItemClick(view,item);
        }
    }

    public PicBookCollectView(Context context) {
        super(context);
    }

    public PicBookCollectView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_card_pic_book_collect;
    }

    @Override
    protected void findViews() {
        collectLayout = findViewById(R.id.pic_book_collect_layout);
        emptyView = findViewById(R.id.ll_pic_book_collect);
        collectLayout.setOnPicBookCollectClickListener(this::trackClick);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (subscribeRequest != null) {
            subscribeRequest.markCancelled();
        }
    }

    public void setContentService(ContentService contentService) {
        this.contentService = contentService;
    }

    private void renderData() {
        Log.d(TAG, "renderData() called mSubscribeAlbums = " + subscribeAlbums);
        // ll_pic_book_collect is shown only when there is content. With null or empty data it is
        // hidden, and the layout keeps whatever children it already had.
        if (subscribeAlbums != null
                && !DensityUtils.isEmpty(subscribeAlbums.getContent())) {
            emptyView.setVisibility(View.VISIBLE);
            collectLayout.setData(subscribeAlbums.getContent());
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void loadSubscribes(PicBookCollectItem picBookCollectItem) {
        if (contentService == null) {
            return;
        }
        // Rebinding the same item while data is cached skips the request, so scrolling back does
        // not trigger a refetch.
        if (subscribeAlbums == null || cardData != picBookCollectItem){
            cardData = picBookCollectItem;
            subscribeRequest = contentService.querySubscribeByPage(
                    2, 1, 7,
                    new TingService.Callback<SubscribeAlbums>() {
                        @Override
                        public void onSuccess(SubscribeAlbums albums) {
                            // Posting onto the view makes the cache update and the rendering
                            // happen together on the view's thread.
                            PicBookCollectView.this.post(() -> {
                                subscribeAlbums = albums;
                                renderData();
                            });
                        }

                        @Override
                        public void onCancel() {
                            // Cancel and error leave subscribeAlbums unchanged and only re-render,
                            // so an earlier result stays on screen.
                            PicBookCollectView.this.post(() -> {
                                renderData();
                            });
                        }

                        @Override
                        public void onError(Throwable t) {
                            PicBookCollectView.this.post(() -> {
                                renderData();
                            });
                        }
                    });
        }
    }

    @Override
    public void bindData(int position, PicBookCollectItem data) {
        if (AccountManager.getInstance().isLoggedIn()) {
            // Rendering first shows the cached albums immediately; if a fetch starts, its callback
            // renders again when it finishes.
            renderData();
            loadSubscribes(data);
        } else {
            // With the cache cleared, the next logged-in bind fetches again even if the same item
            // is bound.
            subscribeAlbums = null;
            emptyView.setVisibility(GONE);
        }
    }
}
