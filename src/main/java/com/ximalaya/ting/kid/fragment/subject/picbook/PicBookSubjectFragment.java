/*
 * Lists the albums of one picture-book subject in a grid of cards and opens an album when its card
 * is tapped. The subject id and name come from the arguments set by newInstance, or from
 * reloadSubject when a parent reuses the fragment. A SubjectAlbumPresenter loads the subject and
 * hands back a mixed list of ordinary, paid and limited-free albums. onDataLoaded replaces the
 * adapter's items and records the album ids when ActivityPlayStatistics tracks the subject. Each
 * card binds one of the three album kinds, tags itself with an id and name pair for exposure
 * reports, and routes taps back to the fragment. The fragment then navigates by album kind and
 * reports a trace event.
 */
package com.ximalaya.ting.kid.fragment.subject.picbook;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.presenter.SubjectAlbumPresenter;

import com.jaltalor.platform.dynamicpage.model.item.ChipImageItem;
import com.jaltalor.platform.http.bean.subject.GetSubject;
import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult;
import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceExposureHelper;
import com.jaltalor.platform.trace.TraceParams;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.base.adapter.ItemBinder;
import com.jaltalor.platform.ui.base.adapter.view.BaseView;
import com.jaltalor.platform.ui.view.TagRateImageView;
import com.jaltalor.platform.ui.view.exposure.ExposureCardView;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.ThrottledClickListener;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.jaltalor.rxcore.subscriptions.CompositeSubscription;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.service.play.ActivityPlayStatistics;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.util.NumberUtils;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class PicBookSubjectFragment extends BaseAnalyticsFragment implements SubscriptionEnable, SubjectAlbumPresenter.SubjectAlbumCallback<Object> {

    private XRecyclerView recyclerView;
    private PicBookAlbumAdapter adapter;
    private String subjectId;
    private String subjectName;
    /**
     * Null until onViewCreated. reloadSubject and onRetry check for that before using it.
     */
    private SubjectAlbumPresenter presenter = null;
    /**
     * Created by addSubscription and nulled by cancelSubscriptions, so a reload that cancelled
     * work starts with a fresh composite.
     */
    private CompositeSubscription subscriptions;

    /**
     * Only subjects already known to ActivityPlayStatistics get ids. Each item's id is taken by
     * kind: origin id for Albums, id for PayAlbum, origin id for limited-free albums. Any other
     * object keeps 0 and, like any non-positive id, is dropped. For example, a limited-free album
     * with origin id 42 followed by an unknown object passes [42] to addAlbumIds.
     */
    private void recordPlayStatistics(List<Object> data) {
        if (data == null) {
            return;
        }
        if (ActivityPlayStatistics.getInstance().findBySubjectId(subjectId) != null) {
            List<Long> albumIds = new ArrayList<>();
            for (Object object : data) {
                long albumId = 0;
                if (object instanceof GetSubject.Albums) {
                    albumId = DensityUtils.parseLong(((GetSubject.Albums) object).getOriginId());
                } else if (object instanceof GetSubject.PayAlbum) {
                    albumId = DensityUtils.parseLong(((GetSubject.PayAlbum) object).getId());
                } else if (object instanceof LimitFreeAlbumResult.LimitFreeAlbum) {
                    albumId = ((LimitFreeAlbumResult.LimitFreeAlbum) object).getAlbumOriginId();
                }
                if (albumId > 0) {
                    albumIds.add(albumId);
                }
            }
            ActivityPlayStatistics.getInstance().addAlbumIds(subjectId, albumIds);
        }
    }

    /**
     * The keys written here are the ones onViewCreated reads and reloadSubject overwrites.
     */
    public static PicBookSubjectFragment newInstance(String subjectId, String subjectName) {
        Bundle args = new Bundle();
        args.putString("subjectId", subjectId);
        args.putString("subjectName", subjectName);
        PicBookSubjectFragment fragment = new PicBookSubjectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Order matters. Pending requests for the old subject are cancelled first so their results
     * cannot fill the list. Then the list is cleared, the presenter is pointed at the new id, and
     * the load restarts. Before the view exists, adapter and presenter are null, so only the
     * fields and arguments change.
     */
    public void reloadSubject(String subjectId, String subjectName) {
        cancelSubscriptions();
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        // The arguments are updated as well, so a view created after this call reads the new
        // subject in onViewCreated instead of the first one.
        if (getArguments() != null) {
            getArguments().putString("subjectId", subjectId);
            getArguments().putString("subjectName", subjectName);
        }
        if (adapter != null) {
            adapter.setSubjectName(subjectName);
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
        if (presenter != null) {
            presenter.setSubjectId(subjectId);
        }
        onRetry();
    }

    public void cancelSubscriptions() {
        // An empty composite is left in place, as in the category fragment.
        if (this.subscriptions != null && this.subscriptions.hasSubscriptions()) {
            this.subscriptions.unsubscribe();
            this.subscriptions = null;
        }
    }

    @Override
    protected void onRetry() {
        // showErrorState is called first. The load then runs only when the presenter exists, that
        // is once onViewCreated has run.
        showErrorState();
        if (this.presenter != null) {
            presenter.loadSubject();
        }
    }

    @Override
    public void addSubscription(Subscription subscription) {
        if (this.subscriptions == null) {
            this.subscriptions = new CompositeSubscription();
        }
        this.subscriptions.add(subscription);
    }

    @Override
    public void onLoadError(String errorMessage) {
        // The refresh indicator is stopped in every case. The error image only replaces an empty
        // list, so a failure after a successful load keeps the old albums visible. Because
        // reloadSubject clears the items, a failed reload does show the image.
        this.recyclerView.refreshComplete();
        if (adapter != null && adapter.getItems().isEmpty()) {
            showMessage(R.drawable.img_common_error, "找不到内容哦~");
        }
    }

    @Override
    public boolean shouldSkip(GetSubject.Entity entity) {
        return false;
    }

    @Override
    public void onDataLoaded(List<Object> data) {
        // An empty result takes the error path with an empty message, which shows the error image
        // when the list holds nothing.
        if (DensityUtils.isEmpty(data)) {
            onLoadError("");
            return;
        }
        this.recyclerView.refreshComplete();
        showContent();
        // Items are replaced rather than appended, so a refresh or reload does not double the
        // list.
        this.adapter.clearItems();
        this.adapter.addItems(data);
        this.adapter.notifyDataSetChanged();
        // Statistics are recorded after the list is shown, against the current subjectId.
        recordPlayStatistics(data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelSubscriptions();
    }

    @Override
    public void onPauseView() {
        super.onPauseView();
        // The page events carry the current subject name, which reloadSubject keeps up to date.
        TraceReporter.reportTraceEvent(TraceEvent.PAGE_PIC_BOOK_SUBJECT, Pair.create("title", subjectName));
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        TraceReporter.reportTraceEventCode(TraceEvent.PAGE_PIC_BOOK_SUBJECT, Pair.create("title", subjectName));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments is used without a null check, so this fragment expects to be created
        // through newInstance.
        this.subjectId = getArguments().getString("subjectId");
        this.subjectName = getArguments().getString("subjectName");
        this.presenter = new SubjectAlbumPresenter(this, this);
        this.presenter.setSubjectId(subjectId);
        this.recyclerView = findChild(R.id.recycler_view);
        this.recyclerView.setPullRefreshEnabled(false);
        this.recyclerView.setLoadingMoreEnabled(false);
        // Two columns in landscape, one in portrait.
        this.recyclerView.setLayoutManager(new GridLayoutManager(getContext(), isLandscape() ? 2 : 1));
        int auto5 = DensityUtils.dpToPx(5);
        int auto8 = DensityUtils.dpToPx(8);
        // Each card gets 8dp left and right and 5dp top and bottom. Neighbouring cards therefore
        // sit 16dp apart side by side and 10dp apart vertically.
        this.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView recyclerView, RecyclerView.State state) {
                outRect.right = outRect.left = auto8;
                outRect.bottom = outRect.top = auto5;
            }
        });
        // The subject name is copied into the adapter and each item view here. reloadSubject
        // passes a new name on to both.
        this.adapter = new PicBookAlbumAdapter(getContext(), subjectName);
        this.recyclerView.setAdapter(this.adapter);
        // Pull refresh and load-more are switched off above. A refresh that still arrives reloads
        // the current subject, and load-more does nothing.
        this.recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                presenter.loadSubject();
            }

            @Override
            public void onLoadMore() {

            }
        });
        this.adapter.setChildClickListener(new ItemBinder.ChildClickListener() {
            @Override
            public void onChildClick(View view, int position) {
                long albumId = 0;
                String albumTitle = "";
                // The card puts its bound item under this tag just before calling here, so the
                // item comes from the view, not from the position.
                Object object = view.getTag(R.id.jaltalor_dynpage_click_item);
                if (object instanceof GetSubject.Albums) {
                    GetSubject.Albums album = (GetSubject.Albums) object;
                    albumId = DensityUtils.parseLong(album.getOriginId());
                    albumTitle = album.getName();
                    if (album.isAvailable()) {
                        Navigator.openExampleAlbum(PicBookSubjectFragment.this, albumId);
                    } else {
                        Navigator.openAlbumDefault(PicBookSubjectFragment.this, albumId);
                    }
                } else if (object instanceof GetSubject.PayAlbum) {
                    GetSubject.PayAlbum album = (GetSubject.PayAlbum) object;
                    albumId = DensityUtils.parseLong(album.getAlbumId());
                    albumTitle = album.getTitle();
                    Navigator.openAlbumDefault(PicBookSubjectFragment.this, albumId);
                } else if (object instanceof LimitFreeAlbumResult.LimitFreeAlbum) {
                    LimitFreeAlbumResult.LimitFreeAlbum album = (LimitFreeAlbumResult.LimitFreeAlbum) object;
                    albumId = album.getAlbumOriginId();
                    albumTitle = album.getAlbumName();
                    Navigator.openLimitFreeAlbum(PicBookSubjectFragment.this, albumId,
                            String.valueOf(album.getIdentityId()),
                            album.isTypeThree());
                }
                // Navigation has already happened above. This check only skips the trace for items
                // without a positive id, including unknown kinds, which keep 0.
                if (albumId <= 0) {
                    return;
                }
                TraceEventId event = TraceEventId.PIC_BOOK_SUBJECT_ALBUM;
                TraceParams params = new TraceParams();
                params.putString("title", albumTitle);
                params.putLong("id", albumId);
                // The trace carries the album title and id, with null as the second argument.
                TraceReporter.report(event, null, params.toPairArray());
            }
        });
    }

    @Override
    protected boolean isTitleBarEnabled() {
        // The fragment lives as a child pane (see isChildFragment), so it has no title bar or
        // swipe gesture of its own.
        return false;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_pic_book_category;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_base_item;
    }

    @Override
    protected int getWindowBackgroundRes() {
        return 0;
    }

    /**
     * Holds the subject name for exposure reports and keeps each item view it creates, so a new
     * name reaches views that already exist.
     */
    public static class PicBookAlbumAdapter extends BaseRecyclerAdapter<Object> {

        private String subjectName;
        /**
         * Views are only added to this list, in createItemView; each view built by the factory
         * stays here for the adapter's lifetime.
         */
        private final List<PicBookAlbumItemView> itemViews = new ArrayList<>();

        public PicBookAlbumAdapter(Context context, String subjectName) {
            super(context);
            this.subjectName = subjectName;
        }

        /**
         * Updates the name used for views created later and for each view created so far.
         */
        private void setSubjectName(String subjectName) {
            this.subjectName = subjectName;
            for (PicBookAlbumItemView itemView : itemViews) {
                itemView.subjectName = subjectName;
            }
        }

        @Override
        protected ItemViewFactory createViewFactory() {
            return new DefaultLayoutProvider() {
                @Override
                public View createItemView(int type) {
                    // Each new view starts with the adapter's current subject name.
                    PicBookAlbumItemView itemView = new PicBookAlbumItemView(PicBookAlbumAdapter.this.context, PicBookAlbumAdapter.this.subjectName);
                    itemViews.add(itemView);
                    return itemView;
                }
            };
        }
    }

    /**
     * One album card. bindData fills it from whichever album kind it receives and tags the card
     * with an (id, name) pair. findViews wires taps to the bound listener and exposure callbacks
     * to reportExposure.
     */
    private static class PicBookAlbumItemView extends BaseView
            implements ItemBindable<Object>, ItemBinder {

        private TagRateImageView coverImage;
        private TextView titleText;
        private TextView descText;
        private TextView playTimesText;
        private View indicatorView;
        private ExposureCardView cardView;

        private ChildClickListener clickListener;
        private int position;
        private Object item;
        private String subjectName;

        public PicBookAlbumItemView(Context context, String subjectName) {
            super(context);
            this.subjectName = subjectName;
        }

        /**
         * Reads the (id, name) pair that bindData put on the card and adds this view's subject
         * name. When the tag is not a Pair, as after binding an unknown kind, nothing is reported.
         */
        private void reportExposure(View view, long exposeTime) {
            Object object = view.getTag();
            if (object instanceof Pair) {
                Pair albumInfo = (Pair) object;
                TraceExposureHelper.exposurePicBookSubject(String.valueOf(albumInfo.first),
                        String.valueOf(albumInfo.second), exposeTime, subjectName);
            }
        }

        @Override
        public void bindItemListener(ChildClickListener clickListener, int position) {
            this.clickListener = clickListener;
            this.position = position;
        }

        @Override
        public void bindData(int position, Object object) {
            // Kept for the click handler, which puts it on the view tag before calling the
            // listener.
            this.item = object;
            Pair albumInfo = null;
            if (object instanceof GetSubject.Albums) {
                GetSubject.Albums bookAlbum = (GetSubject.Albums) object;
                // For ordinary albums the cover label follows the album's resolved type. Paid and
                // limited-free albums below pass fixed types instead.
                int tagType = ChipImageItem.resolveAlbumType(bookAlbum);
                int tagRes = ChipImageItem.labelResOfType(tagType);
                coverImage.setTagResId(tagRes);
                albumInfo = new Pair(bookAlbum.getOriginId(), bookAlbum.getName());
                com.jaltalor.platform.dynamicpage.view.BaseView.loadImage(coverImage, bookAlbum.getImgUrl(), 8,
                        90, 90, R.mipmap.jaltalor_loading_img_1_to_1);
                titleText.setText(bookAlbum.getName());
                descText.setText(bookAlbum.getDescription());
                playTimesText.setText(NumberUtils.formatCountCn(bookAlbum.getPlaysCount()));
                // The play count appears only for ordinary albums. The other kinds set it
                // INVISIBLE, which keeps its space in the layout.
                playTimesText.setVisibility(View.VISIBLE);
            } else if (object instanceof GetSubject.PayAlbum) {
                GetSubject.PayAlbum vipAlbum = (GetSubject.PayAlbum) object;
                albumInfo = new Pair(vipAlbum.getId(), vipAlbum.getTitle());
                int tagRes = ChipImageItem.labelResOfType(vipAlbum.isVip() ? 8961 : 23);
                coverImage.setTagResId(tagRes);
                com.jaltalor.platform.dynamicpage.view.BaseView.loadImage(coverImage, vipAlbum.getImgPath(), 8,
                        90, 90, R.mipmap.jaltalor_loading_img_1_to_1);
                titleText.setText(vipAlbum.getTitle());
                descText.setText(vipAlbum.getDescription());
                playTimesText.setVisibility(View.INVISIBLE);
            } else if (object instanceof LimitFreeAlbumResult.LimitFreeAlbum) {
                LimitFreeAlbumResult.LimitFreeAlbum album = (LimitFreeAlbumResult.LimitFreeAlbum) object;
                coverImage.setTagResId(ChipImageItem.labelResOfType(36));
                albumInfo = new Pair(String.valueOf(album.getAlbumOriginId()), album.getAlbumName());
                com.jaltalor.platform.dynamicpage.view.BaseView.loadImage(coverImage, album.getAlbumImgUrl(), 8,
                        90, 90, R.mipmap.jaltalor_loading_img_1_to_1);
                titleText.setText(album.getAlbumName());
                descText.setText(album.getAlbumDesc());
                playTimesText.setVisibility(View.INVISIBLE);
            }
            // An unknown kind leaves albumInfo null, so the card then carries no pair and
            // reportExposure skips it.
            cardView.setTag(albumInfo);
            // The reading indicator is hidden whatever the kind.
            indicatorView.setVisibility(View.GONE);
        }

        @Override
        protected void findViews() {
            coverImage = findViewById(R.id.img_cover);
            titleText = findViewById(R.id.txt_name);
            descText = findViewById(R.id.txt_desc);
            playTimesText = findViewById(R.id.txt_play_times);
            indicatorView = findViewById(R.id.img_reading_indicator);
            cardView = findViewById(R.id.cv_pic_book);
            // The handler reads item and position when the card is clicked, not when the listener
            // is set up.
            cardView.setOnClickListener(new ThrottledClickListener() {
                @Override
                protected void onThrottledClick(View v) {
                    // Before bindItemListener has run, taps do nothing.
                    if (clickListener != null) {
                        v.setTag(R.id.jaltalor_dynpage_click_item, item);
                        clickListener.onChildClick(v, position);
                    }
                }
            });
            // The card's exposure time is passed on with the card itself, whose tag holds the pair
            // reportExposure needs.
            cardView.setExposureCallback((view, time) -> {
                reportExposure(view, time);
            });
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_pic_book_subject;
        }
    }
}
