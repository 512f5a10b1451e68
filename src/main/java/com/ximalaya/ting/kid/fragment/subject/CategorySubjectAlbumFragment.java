/*
 * Lists the albums of one subject as a grid, with rows of three items in portrait or five in
 * landscape, each row a TableItemView inside a vertical XRecyclerView. onViewCreated reads the
 * subject id from the arguments, creates a SubjectAlbumPresenter and wires up the list, and the
 * presenter reports back through onDataLoaded or onLoadError. Loaded items are split into row
 * arrays and shown, and their album ids are recorded when play statistics already track this
 * subject. Tapping an item tags the clicked view with its data and goes through the child click
 * listener, which opens an album page chosen by the item's type.
 */
package com.ximalaya.ting.kid.fragment.subject;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.presenter.SubjectAlbumPresenter;
import app.presenter.channel.ChannelPresenter;
import com.jaltalor.platform.http.bean.subject.GetSubject;
import com.jaltalor.platform.http.bean.xmlyres.album.LimitFreeAlbumResult;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.ui.base.adapter.ItemBinder;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.base.adapter.view.BaseView;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.jaltalor.rxcore.subscriptions.CompositeSubscription;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.service.play.ActivityPlayStatistics;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.subject.SubjectCategoryAlbumItemView;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class CategorySubjectAlbumFragment extends BaseAnalyticsFragment
        implements SubscriptionEnable, SubjectAlbumPresenter.SubjectAlbumCallback<Object> {
    private SubjectAlbumPresenter mPresenter = null;
    /**
     * Created lazily by addSubscription and dropped in clearSubscription, this collects the
     * subscriptions handed over through SubscriptionEnable so they can end together with the view.
     */
    private CompositeSubscription mSubscription;

    private String mSubjectId;
    private XRecyclerView mRecyclerView;
    private AlbumListAdapter mAdapter;

    /**
     * The id is carried in the arguments bundle under "subjectId", and onViewCreated reads it
     * back, so those arguments must be present.
     */
    public static CategorySubjectAlbumFragment newInstance(String subjectId) {
        Bundle bundle = new Bundle();
        bundle.putString("subjectId", subjectId);
        CategorySubjectAlbumFragment fragment = new CategorySubjectAlbumFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void reportPlayStatistics(List<Object> data) {
        if (data != null) {
            // Album ids are collected only when ActivityPlayStatistics already has an entry for
            // this subject.
            if (ActivityPlayStatistics.getInstance().findBySubjectId(mSubjectId) != null) {
                List<Long> ids = new ArrayList<>();
                for (Object result : data) {
                    // The id comes from a different field for each type: the origin id for Albums
                    // and the id for PayAlbum, both parsed from strings, and the origin id for
                    // LimitFreeAlbum. Any other type leaves 0.
                    long albumId = 0;
                    if (result instanceof GetSubject.Albums) {
                        String id = ((GetSubject.Albums) result).getOriginId();
                        albumId = DensityUtils.parseLong(id);
                    } else if (result instanceof GetSubject.PayAlbum) {
                        albumId = DensityUtils.parseLong(((GetSubject.PayAlbum) result).getId());
                    } else if (result instanceof LimitFreeAlbumResult.LimitFreeAlbum) {
                        albumId = ((LimitFreeAlbumResult.LimitFreeAlbum) result).getAlbumOriginId();
                    }
                    // Ids that are zero or negative are not recorded, which also drops items of
                    // unknown type.
                    if (albumId > 0) {
                        ids.add(albumId);
                    }
                }
                ActivityPlayStatistics.getInstance().addAlbumIds(mSubjectId, ids);
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_textbook_album;
    }

    @Override
    protected int getWindowBackgroundRes() {
        return 0;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_base_item;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    public void clearSubscription() {
        // Only a composite that still holds subscriptions is unsubscribed and cleared, and
        // addSubscription starts a fresh one when needed.
        if (mSubscription != null && mSubscription.hasSubscriptions()) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }

    @Override
    protected void onRetry() {
        // The error state is shown first and the reload's callbacks replace it; if no presenter
        // exists yet, the retry only shows that state.
        showErrorState();
        if (mPresenter != null) {
            mPresenter.loadSubject();
        }
    }

    @Override
    public void addSubscription(Subscription subscription) {
        if (mSubscription == null) {
            mSubscription = new CompositeSubscription();
        }
        mSubscription.add(subscription);
    }

    @Override
    public boolean shouldSkip(GetSubject.Entity entity) {
        return false;
    }

    @Override
    public void onLoadError(String errorMsg) {
        mRecyclerView.refreshComplete();
        // The not-found message appears only when nothing is displayed, so a failed reload keeps
        // the rows from an earlier load.
        if (mAdapter != null && mAdapter.getItems().isEmpty()) {
            showMessage(R.drawable.img_common_error, "找不到内容哦~");
        }
    }

    @Override
    public void onDataLoaded(List<Object> data) {
        if (DensityUtils.isEmpty(data)) {
            // A null or empty result is handled as a load error with an empty message.
            onLoadError("");
        } else {
            mRecyclerView.refreshComplete();
            showContent();
            final List<Object[]> list = new ArrayList<>();
            // The column count follows the orientation at load time; for example, landscape puts
            // five albums into each row array and portrait puts three.
            final int column = isLandscape() ? 5 : 3;
            // splitIntoGroups returns each group as an Object array, and each array becomes one
            // adapter row bound by TableItemView.
            ChannelPresenter.splitIntoGroups(data, Object.class, column, false, (obj, i) -> list.add(obj));
            // Rows are replaced rather than appended, so a reload does not duplicate albums.
            mAdapter.clearItems();
            mAdapter.addItems(list);
            mAdapter.notifyDataSetChanged();
            reportPlayStatistics(data);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearSubscription();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null here, which holds when the fragment is created through
        // newInstance.
        mSubjectId = getArguments().getString("subjectId");
        mPresenter = new SubjectAlbumPresenter(this, this);
        mPresenter.setSubjectId(mSubjectId);
        mRecyclerView = findChild(R.id.recycler_view);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        final int marginTopDp = 20;
        final int marginLeftDp = 16;
        final int marginTop = DensityUtils.dp2px(marginTopDp);
        final int marginLeft = DensityUtils.dp2px(marginLeftDp);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                Log.i("HeeeTag", "getItemOffsets() " + position + "， " + view);
                // Every row gets the 16dp inset on both sides, but only positions above 1 get the
                // 20dp top gap, so positions 0 and 1 sit without it.
                outRect.left = outRect.right = marginLeft;
                if (position > 1) {
                    outRect.top = marginTop;
                }
            }
        });

        mAdapter = new AlbumListAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                mPresenter.loadSubject();
            }

            @Override
            public void onLoadMore() {
                //empty
            }
        });
        mAdapter.setChildClickListener(new ItemBinder.ChildClickListener() {
            @Override
            public void onChildClick(View view, int position) {
                // TableItemView sets this tag just before calling the listener, so it holds the
                // item of the tapped slot.
                Object tag = view.getTag(R.id.jaltalor_dynpage_click_item);
                if (tag instanceof GetSubject.Albums) {
                    GetSubject.Albums albums = ((GetSubject.Albums) tag);
                    String id = albums.getOriginId();
                    long albumId = DensityUtils.parseLong(id);
                    // Available albums open through openExampleAlbum, and all others open the
                    // default album page.
                    if (albums.isAvailable()) {
                        Navigator.openExampleAlbum(CategorySubjectAlbumFragment.this, albumId);
                    } else {
                        Navigator.openAlbumDefault(CategorySubjectAlbumFragment.this, albumId);
                    }
                } else if (tag instanceof GetSubject.PayAlbum) {
                    GetSubject.PayAlbum payAlbum = ((GetSubject.PayAlbum) tag);
                    long albumId = DensityUtils.parseLong(payAlbum.getId());
                    Navigator.openAlbumDefault(CategorySubjectAlbumFragment.this, albumId);
                } else if (tag instanceof LimitFreeAlbumResult.LimitFreeAlbum) {
                    LimitFreeAlbumResult.LimitFreeAlbum limitFreeAlbum = ((LimitFreeAlbumResult.LimitFreeAlbum) tag);
                    // Limit-free items pass the origin id, the identity id as a string, and the
                    // isTypeThree flag.
                    Navigator.openLimitFreeAlbum(CategorySubjectAlbumFragment.this,
                            limitFreeAlbum.getAlbumOriginId(),
                            String.valueOf(limitFreeAlbum.getIdentityId()),
                            limitFreeAlbum.isTypeThree());
                }
            }
        });
    }


    /**
     * Every row uses the same TableItemView, which binds one Object array as a grid row.
     */
    public static class AlbumListAdapter extends BaseRecyclerAdapter<Object[]> {

        public AlbumListAdapter(Context context) {
            super(context);
        }

        @Override
        protected BaseRecyclerAdapter.ItemViewFactory createViewFactory() {
            return new BaseRecyclerAdapter.DefaultLayoutProvider() {
                @Override
                public View createItemView(int viewType) {
                    return new TableItemView(context);
                }
            };
        }
    }

    /**
     * One grid row holds up to five SubjectCategoryAlbumItemView slots, which bindData fills from
     * an Object array.
     */
    private static class TableItemView extends BaseView
            implements ItemBindable<Object[]>, ItemBinder {

        private SubjectCategoryAlbumItemView[] mItemViews;

        private ViewGroup mContentLayout;

        private View mTableView;

        private Object[] mItems;

        private ItemBinder.ChildClickListener mClickListener;
        private int mPosition;

        public TableItemView(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_subject_category_table;
        }

        @Override
        protected void findViews() {
            mTableView = findViewById(R.id.view_table);
            mContentLayout = findViewById(R.id.layout_content);
            // A slot id missing from the layout leaves a null entry in mItemViews, and null slots
            // are skipped both here and in bindData.
            final Integer[] itemIds = {R.id.item_1, R.id.item_2, R.id.item_3
                , R.id.item_4, R.id.item_5};
            mItemViews = new SubjectCategoryAlbumItemView[itemIds.length];
            for (int i = 0; i < itemIds.length; i++) {
                final SubjectCategoryAlbumItemView view =
                        (SubjectCategoryAlbumItemView) findViewById(itemIds[i]);
                if (view != null) {
                    mItemViews[i] = view;
                    final int index = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The item is read at click time, so after a rebind the click reports
                            // the row's current item; the tag is written only when a listener is
                            // bound.
                            Object item = mItems[index];
                            if (mClickListener != null) {
                                v.setTag(R.id.jaltalor_dynpage_click_item, item);
                                mClickListener.onChildClick(v, mPosition);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void bindData(int position, Object[] items) {
            mItems = items;
            // items.length must not exceed the five slots, or mItemViews[i] goes out of bounds.
            for (int i = 0; i < items.length; i++) {
                Object item = items[i];
                SubjectCategoryAlbumItemView itemView = mItemViews[i];
                if (itemView != null) {
                    if (item == null) {
                        // INVISIBLE keeps the empty slot's space, so a short last row stays
                        // aligned with the columns above it.
                        itemView.setVisibility(View.INVISIBLE);
                    } else {
                        itemView.setVisibility(View.VISIBLE);
                        itemView.bindData(i, item);
                    }
                }
            }
        }

        @Override
        public void bindItemListener(ItemBinder.ChildClickListener listener, int position) {
            // The listener and adapter position are stored for the slot click handlers, which
            // report mPosition.
            mClickListener = listener;
            mPosition = position;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The content layout must have at least one child, and mTableView must sit in a
            // FrameLayout for the cast below to work.
            View itemView = mContentLayout.getChildAt(0);
            int width = itemView.getMeasuredWidth();
            // The table view's top margin is the first slot's measured width minus 10dp; for
            // example, a 200px-wide slot with 10dp at 20px gives a top margin of 180px.
            int offset = width - DensityUtils.dp2px(10);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTableView.getLayoutParams();
            params.topMargin = offset;
            mTableView.setLayoutParams(params);
        }
    }
}
