/*
 * Shows the albums of one subject, loaded by a SubjectAlbumPresenter that onViewCreated binds to
 * the "subjectId" argument. The presenter reports back through shouldSkip, which fills the header
 * views, builds the tag filter header once and stores the style id, and through onDataLoaded or
 * onLoadError. Each onDataLoaded rebuilds the adapter and layout manager from displayType and the
 * screen orientation, replaces all items and records album ids for play statistics.
 * Pull-to-refresh and tag selection both call presenter.onRefresh(1) and then loadSubject. Item
 * clicks open an album screen chosen by the item's type and report a trace event.
 */
package com.ximalaya.ting.kid.fragment.subject;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.presenter.SubjectAlbumPresenter;

import com.bumptech.glide.Glide;
import com.jaltalor.platform.http.bean.subject.GetSubject;
import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult;
import com.jaltalor.platform.ui.adapter.view.BaseNewAlbumItemView;
import com.jaltalor.platform.ui.adapter.view.SubjectAlbumSquareGridItemView;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.ui.view.SelectSubjectAlbumTypeView;
import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceExposureHelper;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.utils.ClickTrackListener;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.jaltalor.rxcore.subscriptions.CompositeSubscription;
import com.ximalaya.ting.kid.domain.exception.common.NetworkUnavailableException;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.ximalaya.ting.kid.service.play.ActivityPlayStatistics;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.GridSpacingDecoration2;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the presenter's callback, the click-tracking listener for item views and the owner of
 * the subscriptions passed to addSubscription.
 */
public class SubjectAlbumFragment extends SlideTitleFragment implements SubscriptionEnable , SubjectAlbumPresenter.SubjectAlbumCallback<Object>, ClickTrackListener {

    /**
     * Set from the arguments in onViewCreated; given to the presenter and used as the key for
     * ActivityPlayStatistics.
     */
    private String subjectId;

    // Presenter
    private SubjectAlbumPresenter presenter = null;

    // View
    private XRecyclerView recyclerView;
    /**
     * Stays null until initTagHeader adds the filter header. Being non-null stops a second header
     * from being added and changes the offsets that the two-column decoration computes.
     */
    private SelectSubjectAlbumTypeView typeSelectView;

    // Adapter
    private BaseRecyclerAdapter<Object> adapter;

    // displayType：2为方形展示，其余为列表展示
    private int displayType;

    /**
     * The subject header views, filled by shouldSkip.
     */
    private ConstraintLayout headView;
    private ImageView backgroundImage;
    private TextView titleView;
    private TextView recommendLabelView;
    private TextView episodeCountView;
    private ImageView albumLogoView;

    /**
     * Created lazily by addSubscription, and released and set to null by unsubscribeAll from
     * onDestroyView.
     */
    private CompositeSubscription subscriptions;

    /**
     * Square style in landscape: four columns of square item views, each with the same spacing
     * decoration.
     */
    private BaseRecyclerAdapter<Object> createSquareGridAdapter() {
        int itemColumnCount = 4 ;
        BaseRecyclerAdapter<Object> iAdapter = new BaseRecyclerAdapter<Object>(getContext()) {
            @Override
            protected ItemViewFactory createViewFactory() {
                return new DefaultLayoutProvider() {
                    @Override
                    public View createItemView(int i) {
                        return new SubjectAlbumSquareGridItemView(context, SubjectAlbumFragment.this);
                    }
                };
            }
        };

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), itemColumnCount));

        // setupListeners runs on every load, so this check stops decorations from piling up. It
        // also means a decoration added by an earlier factory stays in place.
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(new GridSpacingDecoration2(
                    itemColumnCount, 36, true));
        }

        recyclerView.setAdapter(iAdapter);
        // Only taps on the view with id iv_img are forwarded to the item click listener that
        // setupListeners sets. Taps on other child views are ignored.
        iAdapter.setChildClickListener((view, i) -> {
            if (view.getId() == R.id.iv_img) {
                iAdapter.dispatchItemClick(i, view, iAdapter.getItem(i));
            }
        });
        return iAdapter;
    }

    /**
     * Square style in portrait: two columns. The custom decoration leaves a wide gap on the outer
     * side of each column and a narrow one toward the middle.
     */
    private BaseRecyclerAdapter<Object> createSquareTwoColumnAdapter() {
        int itemColumnCount = 2;
        BaseRecyclerAdapter<Object> iAdapter = new BaseRecyclerAdapter<Object>(getContext()) {
            @Override
            protected ItemViewFactory createViewFactory() {
                return new DefaultLayoutProvider() {
                    @Override
                    public View createItemView(int i) {
                        return new SubjectAlbumSquareGridItemView(context, SubjectAlbumFragment.this);
                    }
                };
            }
        };
        // The values are converted from dp to pixels, so the offsets below scale with screen
        // density.
        int itemInterval = DensityUtils.dp2px(6f);
        int itemContentInterval = DensityUtils.dp2px(2f);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), itemColumnCount));
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // This is the adapter position, so it counts the tag header when one has been
                    // added.
                    int index = parent.getChildAdapterPosition(view);
                    // The header count is read at layout time, so the offsets follow whether
                    // initTagHeader has already added the tag header.
                    int headCount = typeSelectView != null ? 1 : 0; // 头部总数
                    // With the header and two columns, positions below 2 (the header and the first
                    // album) get no offsets. Without the header, only position 0 is skipped.
                    if (index < headCount + itemColumnCount - 1) {
                        return;
                    }
                    // headCount ^ 1 is 0 with the header and 1 without it. With the header, index
                    // 2 gives 2 % 2 == 0, so it takes this branch: left is 6dp × 2 = 12dp and
                    // right is 6dp − 2dp = 4dp (in pixels).
                    if ((index % itemColumnCount) == (headCount ^ 1)) { // 计算该下标是否应该右边偏移
                        // 间隔相对于内容边界越宽表示越向该内容的左边像素偏移
                        outRect.left = itemInterval * itemColumnCount;
                        outRect.right = itemInterval - itemContentInterval;
                    } else {
                        // This branch mirrors the other one. With the header, index 3 gets left
                        // 4dp and right 12dp, so its wide gap is on the outer right side.
                        int llength = itemInterval * itemColumnCount;
                        int rlength = itemInterval - itemContentInterval;
                        outRect.left = rlength;
                        outRect.right = llength;
                    }

                }
            });
        }
        recyclerView.setAdapter(iAdapter);
        iAdapter.setChildClickListener((view, i) -> {
            if (view.getId() == R.id.iv_img) {
                iAdapter.dispatchItemClick(i, view, iAdapter.getItem(i));
            }
        });
        return iAdapter;
    }

    /**
     * List style in landscape: album item views in a two-span grid. Unlike the square adapters, no
     * child click listener is set here.
     */
    private BaseRecyclerAdapter<Object> createGridAdapter() {
        BaseRecyclerAdapter<Object> adapter = new BaseRecyclerAdapter<Object>(getContext()) {
            @Override
            protected ItemViewFactory createViewFactory() {
                return new DefaultLayoutProvider() {
                    @Override
                    public View createItemView(int i) {
                        return new BaseNewAlbumItemView(context, SubjectAlbumFragment.this);
                    }
                };
            }
        };

        int spanCount = 2;

        recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));

        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(new GridSpacingDecoration2(spanCount, 36, true));
        }

        recyclerView.setAdapter(adapter);

        return adapter;
    }

    /**
     * List style in portrait: one album per row in a vertical linear layout.
     */
    private BaseRecyclerAdapter<Object> createLinearAdapter() {
        BaseRecyclerAdapter<Object> adapter = new BaseRecyclerAdapter<Object>(getContext()) {
            @Override
            protected ItemViewFactory createViewFactory() {
                return new DefaultLayoutProvider() {
                    @Override
                    public View createItemView(int i) {
                        return new BaseNewAlbumItemView(context, SubjectAlbumFragment.this);
                    }
                };
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(new GridSpacingDecoration2(
                    1, 20, true));
        }
        recyclerView.setAdapter(adapter);

        return adapter;
    }

    /**
     * Returns "" when there are no arguments or the title key is missing. Trace reports use this
     * argument title, not the name of the loaded subject.
     */
    private String getSubjectTitle() {
        if (getArguments() == null || !getArguments().containsKey(KEY_SUBJECT_TITLE))
            return "";
        return getArguments().getString(KEY_SUBJECT_TITLE);
    }

    @Override
    public int getPlayerGravity() {
        return 1;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_subject_albums;
    }

    @Override
    protected boolean isSwipeEnabled() {
        // When the fragment is embedded as a subject item, swiping, page views and the title bar
        // are all turned off.
        return !isChildFragment();
    }

    @Override
    protected boolean isPageViewEnabled() {
        return !isChildFragment();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        // presenter is created in onViewCreated, so a retry before then does nothing.
        if (presenter != null) presenter.loadSubject();
    }

    private static final String KEY_SUBJECT_TITLE = "subjectTitle";

    @Override
    protected boolean isTitleBarEnabled() {
        return !isChildFragment();
    }

    /**
     * Picks one of four adapters: displayType 2 gives a square grid with four columns in landscape
     * or two in portrait, and any other value gives an album grid in landscape or a linear list in
     * portrait. Each call replaces the adapter and its listeners.
     */
    private void setupListeners() {
        if (displayType != 2) {
            adapter = isLandscape() ? createGridAdapter() : createLinearAdapter();
        } else {
            adapter = isLandscape() ? createSquareGridAdapter() : createSquareTwoColumnAdapter();
        }
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                // Tag selection uses the same order of calls: onRefresh(1), then loadSubject.
                presenter.onRefresh(1);
                presenter.loadSubject();
            }

            @Override
            public void onLoadMore() {
                // Load-more ends at once, so the list only ever shows what loadSubject delivers.
                recyclerView.setNoMore(true);
            }
        });
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener2<Object>() {
            @Override
            public void onItemClick(final int itemPos, View srcView, Object item) {
                // position holds the clicked album's id. If the item matches none of the three
                // types, it stays 0 with an empty otherId and the trace is still reported.
                long position = 0;
                String otherId = "";

                if (item instanceof GetSubject.Albums) {
                    GetSubject.Albums albums = (GetSubject.Albums) item;
                    // The origin id is parsed with DensityUtils.parseLong. Available albums open
                    // through openExampleAlbum and the rest through openAlbumDefault.
                    position = DensityUtils.parseLong(albums.getOriginId());
                    otherId = albums.getName();
                    if (albums.isAvailable()) {
                        Navigator.openExampleAlbum(SubjectAlbumFragment.this, position);
                    } else {
                        Navigator.openAlbumDefault(SubjectAlbumFragment.this, position);
                    }

                } else if (item instanceof GetSubject.PayAlbum) {
                    GetSubject.PayAlbum payAlbum = (GetSubject.PayAlbum) item;
                    position = DensityUtils.parseLong(payAlbum.getId());
                    otherId = payAlbum.getTitle();
                    Navigator.openAlbumDefault(SubjectAlbumFragment.this, position);

                } else if (item instanceof LimitFreeAlbumResult.LimitFreeAlbum) {
                    LimitFreeAlbumResult.LimitFreeAlbum limitFreeAlbum = (LimitFreeAlbumResult.LimitFreeAlbum) item;
                    position = limitFreeAlbum.getAlbumOriginId();
                    otherId = limitFreeAlbum.getAlbumName();

                    // Limit-free albums pass their identity id as a string together with the
                    // isTypeThree flag.
                    Navigator.openLimitFreeAlbum(SubjectAlbumFragment.this,
                            limitFreeAlbum.getAlbumOriginId(),
                            String.valueOf(limitFreeAlbum.getIdentityId()),
                            limitFreeAlbum.isTypeThree());
                }

                TraceReporter.reportWithId(TraceEventId.SUBJECT_ALBUM, getSubjectTitle(), String.valueOf(position), otherId);
            }
        });
    }

    /**
     * Each tag name is expected as "title|a,b,c". For example, "Age|3-6,7-9" becomes the row
     * ["Age", "3-6", "7-9"]. The early return means only the first non-empty tag list ever builds
     * the header.
     */
    private void initTagHeader(List<GetSubject.Tag> tags) {
        if (typeSelectView != null || tags == null || tags.isEmpty()) {
            return;
        }

        List<List<String>> iLabels = new ArrayList<>();
        for (GetSubject.Tag tag : tags) {
            if (!TextUtils.isEmpty(tag.getName())) {
                try {
                    // A name without "|" gives -1 here, so substring(0, -1) throws. The catch
                    // below logs the error and skips that tag. The header is still added, even if
                    // no rows parsed.
                    int titlePosition = tag.getName().indexOf("|");
                    String title = tag.getName().substring(0, titlePosition);
                    String[] tagArray = tag.getName().substring(titlePosition + 1).split(",");
                    List<String> list = new ArrayList<>();
                    list.add(title);
                    list.addAll(Arrays.asList(tagArray));

                    iLabels.add(list);
                } catch (Exception e) {
                    JaltalorLog.errorWithThrowable("SubjectAlbumFragment", "initTagHeader() tag = " + tag.getName(), e);
                }
            }
        }

        typeSelectView = new SelectSubjectAlbumTypeView(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        typeSelectView.setLayoutParams(layoutParams);
        typeSelectView.bindData(0, iLabels);
        typeSelectView.setSelectCallback(new SelectSubjectAlbumTypeView.SelectCallback() {
            @Override
            public void onSelect(int typeIndex, String attributes) {
                JaltalorLog.debug("SubjectAlbumFragment", "onMinorSelect() typeIndex = ", typeIndex, "   attributes = ", attributes);
                // A null attributes value clears the filter for that type index, and any other
                // value sets it. Either way the list reloads from page 1.
                if (null == attributes) {
                    presenter.removeAttribute(typeIndex);
                } else {
                    presenter.putAttribute(typeIndex, attributes);
                }
                presenter.onRefresh(1);
                presenter.loadSubject();
            }
        });
        // Adding the header shifts every album's adapter position by one. The two-column
        // decoration allows for this by checking typeSelectView.
        recyclerView.addHeaderView(typeSelectView);
    }

    @Override
    protected boolean isChildFragment() {
        // Reads the "isSubjectItem" argument, which Bundle.getBoolean treats as false when it is
        // absent.
        return getArguments().getBoolean("isSubjectItem");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleText(getSubjectTitle());
        headView = findChild(R.id.headView);
        recyclerView = findChild(R.id.recycler_view);
        backgroundImage = findChild(R.id.background) ;
        titleView = findChild(R.id.titleTv) ;
        recommendLabelView = findChild(R.id.recommendLabelTv);
        episodeCountView = findChild(R.id.tv_episode_count);
        albumLogoView = findChild(R.id.albumLogo) ;
        // Created here, after the views are looked up, so the presenter callbacks, onRetry and the
        // loading listener can use it.
        presenter = new SubjectAlbumPresenter(this, this);
        subjectId = getArguments().getString("subjectId");
        presenter.setSubjectId(subjectId);

    }

    /**
     * Builds a fresh adapter on each call, so a displayType set by shouldSkip takes effect. The
     * old items are then replaced rather than appended.
     */
    @Override
    public void onDataLoaded(List<Object> data) {
        setupListeners();
        recyclerView.refreshComplete();
        showContent();
        adapter.clearItems();
        adapter.addItems(data);
        adapter.notifyDataSetChanged();
        reportPlayStatistics(data);

    }

    private void reportPlayStatistics(List<Object> newData) {
        // Runs only when ActivityPlayStatistics already tracks this subject. The list, despite its
        // name, collects album ids, and ids of 0 or less (unparsed or of an unknown type) are
        // dropped.
        if (newData != null && ActivityPlayStatistics.getInstance().findBySubjectId(subjectId) != null) {
            List<Long> subjectIds = new ArrayList<>();
            long albumId;
            for (Object object : newData) {
                albumId = 0;
                if (object instanceof GetSubject.Albums) {
                    albumId = DensityUtils.parseLong(((GetSubject.Albums) object).getOriginId());
                } else if (object instanceof GetSubject.PayAlbum) {
                    albumId = DensityUtils.parseLong(((GetSubject.PayAlbum) object).getId());
                } else if (object instanceof LimitFreeAlbumResult.LimitFreeAlbum) {
                    albumId = ((LimitFreeAlbumResult.LimitFreeAlbum) object).getAlbumOriginId();
                }
                if (albumId > 0) subjectIds.add(albumId);
            }
            ActivityPlayStatistics.getInstance().addAlbumIds(subjectId, subjectIds);
        }
    }

    /**
     * Fills the header and tag filter from the subject and always returns false. The header is
     * hidden when the background path is empty, and nothing here shows it again.
     */
    @Override
    public boolean shouldSkip(GetSubject.Entity subject) {
        initTagHeader(subject.getTags());
        setTitleText(subject.getName());
        displayType = subject.getStyleId();
        if (TextUtils.isEmpty(subject.getBackgroundPath())){
            headView.setVisibility(View.GONE);
        }
        // The large background uses the detail image, while the logo below is loaded from the
        // background path.
        if (!TextUtils.isEmpty(subject.getDetailImgPath())){
            Glide.with(getContext()).load(subject.getDetailImgPath()).into(backgroundImage);
        }
        titleView.setText(subject.getName()) ;
        recommendLabelView.setText(subject.getDescription()) ;
        // The count is the size of subject.getAlbums(), followed by the "本" suffix.
        episodeCountView.setText(subject.getAlbums().size() + "本") ;
        Glide.with(getContext()).load(subject.getBackgroundPath()).into(albumLogoView) ;
        return false;
    }

    @Override
    public void onLoadError(String errorMsg) {
        recyclerView.refreshComplete();
        if (adapter == null || adapter.getItems().isEmpty()) {
            final Exception exception;
            if (errorMsg != null) {
                exception = new Exception(errorMsg);
            } else {
                exception = new NetworkUnavailableException();
            }
            showErrorFor(exception);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the subscriptions the presenter registered through addSubscription once the
        // view is gone.
        unsubscribeAll();
    }

    @Override
    public void onPauseView() {
        super.onPauseView();
        // On pause this reports through reportTraceEvent, while onResumeView uses
        // reportTraceEventCode, both with the argument title.
        TraceReporter.reportTraceEvent(TraceEvent.PAGE_SUBJECT, Pair.create("title", getSubjectTitle()));

    }

    @Override
    public void addSubscription(Subscription s) {
        // After unsubscribeAll sets the field to null, the next add creates a new
        // CompositeSubscription.
        if (subscriptions == null)
            subscriptions = new CompositeSubscription();
        subscriptions.add(s);
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        TraceReporter.reportTraceEventCode(TraceEvent.PAGE_SUBJECT, Pair.create("title", getSubjectTitle()));
    }

    public void unsubscribeAll() {
        // An existing composite with no subscriptions is kept as it is and not set to null.
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    @Override
    public void onClickTrack(View view, int viewId, String title, String refer, String currTitle, long currId) {
        // Only refer, currTitle and currId are passed on, together with the argument subject
        // title; viewId and title are not used.
        TraceExposureHelper.exposureAlbumNoStyle(refer, currTitle, currId, getSubjectTitle());
    }
}
