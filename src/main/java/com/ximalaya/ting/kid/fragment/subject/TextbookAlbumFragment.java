/*
 * Shows the albums of one textbook category in rows of five cards in landscape or three in
 * portrait, filtered by tag labels above the list. Tapping a label goes through TagClickListener
 * and StageSelectListener to selectTag. selectTag records the choice in selectedTags, joins all
 * choices into one comma string and reloads the presenter. Results arrive in albumObserver, which
 * cuts them into rows for the adapter. onRetry builds a presenter for the categoryId argument, and
 * scrolling to the list end asks that presenter for more.
 */
package com.ximalaya.ting.kid.fragment.subject;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.http.bean.subject.TextbookAlbum;
import com.jaltalor.platform.http.bean.subject.TextbookCategory;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceExposureHelper;
import com.jaltalor.platform.trace.TraceParams;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.base.adapter.ItemBinder;
import com.jaltalor.platform.ui.base.adapter.view.BaseView;
import com.jaltalor.platform.utils.DensityUtils;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.util.Navigator;
import com.ximalaya.ting.kid.widget.subject.AlbumItemView;
import com.ximalaya.ting.kid.xrecyclerview.XRecyclerView;
import com.miroria.pad.tingkid.R;

import app.presenter.Resource;
import app.presenter.textbook.TextbookAlbumPresenter;
import app.presenter.channel.ChannelPresenter;

import java.util.ArrayList;
import java.util.List;

public class TextbookAlbumFragment extends BaseAnalyticsFragment {

    private String origin;
    private TextbookAlbumPresenter presenter;
    private TextbookAlbumAdapter adapter;
    private XRecyclerView recyclerView;

    /**
     * Each delivery clears the adapter and refills every row from the delivered list, so the list
     * shows exactly what this delivery holds.
     */
    private Observer<Resource<List<TextbookAlbum.Data>>> albumObserver = new Observer<Resource<List<TextbookAlbum.Data>>>() {
        @Override
        public void onChanged(Resource<List<TextbookAlbum.Data>> listResource) {
            // A null resource or ERROR status shows the error image and message and leaves the
            // current rows as they were.
            if (listResource == null || listResource.status == Resource.Status.ERROR) {
                showMessage(R.drawable.img_common_error, "找不到内容哦~");
                return;
            }

            List<TextbookAlbum.Data[]> row = new ArrayList<>();
            List<TextbookAlbum.Data> albums = listResource.data;
            // For example, seven albums in portrait are grouped three at a time; the table view
            // hides any slot that a row array leaves null or does not reach.
            int columns = isLandscape() ? 5 : 3;

            ChannelPresenter.ArrayBatchCallback<TextbookAlbum.Data> callback = new ChannelPresenter.ArrayBatchCallback<TextbookAlbum.Data>() {
                @Override
                public void onBatch(TextbookAlbum.Data[] batch, int index) {
                    // Batches are appended in the order the callback delivers them; the batch
                    // index is not needed for that.
                    row.add(batch);
                }
            };

            ChannelPresenter.splitIntoGroups(albums, TextbookAlbum.Data.class, columns, false, callback);

            adapter.clearItems();
            adapter.addItems(row);
            adapter.notifyDataSetChanged();

            // SUCCESS_NO_MORE switches off further load-more. Any other non-error status only
            // completes the current load so the next scroll to the end can reach onLoadMore again.
            if (listResource.status == Resource.Status.SUCCESS_NO_MORE) {
                recyclerView.setNoMore(true);
            } else {
                recyclerView.loadMoreComplete();
            }

            showContent();
        }
    };

    /**
     * One list row with up to five AlbumItemView slots. Clicks and exposure callbacks look up the
     * album by slot index in the array bound last, so a recycled row reports its current data.
     */
    private static class TextbookAlbumTableView extends BaseView implements ItemBindable<TextbookAlbum.Data[]>, ItemBinder {

        private View tableView;
        private ViewGroup contentLayout;
        private AlbumItemView[] itemViews;
        private ItemBinder.ChildClickListener childClickListener;
        private int position;
        private TextbookAlbum.Data[] albums;
        /**
         * Sent with every exposure report from this row.
         */
        private String origin;

        public TextbookAlbumTableView(Context context, String origin) {
            super(context);
            this.origin = origin;
        }

        /**
         * Reports how long the album in the given slot of the current row was exposed.
         */
        private void traceExposure(int index, View v, long duration) {
            TextbookAlbum.Data data = albums[index];
            TraceExposureHelper.exposureAlbumNoStyle(data.getAlbumOriginId(), data.getName(), duration, origin);
        }

        @Override
        public void bindItemListener(ItemBinder.ChildClickListener listener, int position) {
            // The stored position is passed back on clicks so the fragment's listener receives the
            // row's adapter position.
            childClickListener = listener;
            this.position = position;
        }

        @Override
        protected void findViews() {
            tableView = findViewById(R.id.view_table);
            contentLayout = findViewById(R.id.layout_content);

            // If the layout lacks any of these ids, that array entry stays null, and both the
            // click wiring below and bindData skip it.
            int[] itemIds = new int[]{
                    R.id.item_1, R.id.item_2, R.id.item_3, R.id.item_4, R.id.item_5
            };

            itemViews = new AlbumItemView[itemIds.length];
            for (int i = 0; i < itemIds.length; i++) {
                // Captured per slot so each listener reads albums[index] at event time, not at
                // setup.
                final int index = i;
                AlbumItemView itemView = findViewById(itemIds[i]);

                if (itemView == null) {
                    continue;
                }

                itemViews[i] = itemView;

                itemView.setExposureCallback((v, duration) -> traceExposure(index, v, duration));

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextbookAlbum.Data data = albums[index];

                        if (childClickListener != null) {
                            // The clicked album reaches the fragment's child click listener
                            // through the view tag under jaltalor_dynpage_click_item. With no
                            // listener set, the click does nothing.
                            v.setTag(R.id.jaltalor_dynpage_click_item, data);
                            childClickListener.onChildClick(v, TextbookAlbumTableView.this.position);
                        }
                    }
                });
            }
        }

        @Override
        public void bindData(int position, TextbookAlbum.Data[] data) {
            this.albums = data;

            // The data length must not exceed the five slots. Slots past data.length are hidden
            // like null entries.
            for (int i = 0; i < itemViews.length; i++) {
                TextbookAlbum.Data albumData = i < data.length ? data[i] : null;
                AlbumItemView itemView = itemViews[i];

                if (itemView == null) {
                    continue;
                }

                if (albumData == null) {
                    // 隐藏数据为 null 的位置
                    // 使用 INVISIBLE 以保持位置
                    itemView.setVisibility(INVISIBLE);
                } else {
                    itemView.setVisibility(VISIBLE);
                    // The slot index, not the row position, is passed to the card as its position.
                    itemView.bindData(i, albumData);
                }
            }
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_textbook_table;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // 按第一个子项的宽度设置 tableView 的 topMargin

            int marginTop = contentLayout.getChildAt(0).getMeasuredWidth() - DensityUtils.dpToPx(10);
            // Example: a first card measured 120 px wide, with dpToPx(10) giving 30 px, yields a
            // 90 px top margin. The cast requires tableView to sit in a FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tableView.getLayoutParams();
            lp.topMargin = marginTop;
            tableView.setLayoutParams(lp);
        }
    }

    /**
     * Each item is one row's album array. Every view type gets a TextbookAlbumTableView carrying
     * the adapter's origin.
     */
    public static class TextbookAlbumAdapter extends BaseRecyclerAdapter<TextbookAlbum.Data[]> {

        private String origin;

        public TextbookAlbumAdapter(Context context, String origin) {
            super(context);
            this.origin = origin;
        }

        @Override
        protected BaseRecyclerAdapter.ItemViewFactory createViewFactory() {
            return new BaseRecyclerAdapter.DefaultLayoutProvider() {
                @Override
                public View createItemView(int type) {
                    // origin is the value the adapter received in its constructor, so a setOrigin
                    // call on the fragment after onViewCreated does not reach row views.
                    return new TextbookAlbumTableView(TextbookAlbumAdapter.this.context, TextbookAlbumAdapter.this.origin);
                }
            };
        }
    }

    /**
     * Chosen value per tag index, with null marking a cleared tag. TagClickListener reads it to
     * preselect the dialog, and selectTag writes it and joins it into the filter.
     */
    SparseArray<String> selectedTags = new SparseArray<>();

    /**
     * The loop index becomes the tag's key in selectedTags, so label order and key order match.
     * Each label shows the tag name until a value is picked.
     */
    private void addTagViews(List<TextbookCategory.TagList> tagLists) {
        LinearLayout layoutTags = findChild(R.id.layout_tags);

        for (int i = 0; i < tagLists.size(); i++) {
            TextbookCategory.TagList tagList = tagLists.get(i);
            // Inflated without a parent, so the layout root's XML layout params are dropped; the
            // WRAP_CONTENT params below replace them.
            TextView textView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_textbook_tag, null);
            textView.setText(tagList.getName());

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = DensityUtils.dpToPx(16);
            layoutTags.addView(textView, lp);

            textView.setOnClickListener(new TagClickListener(this, tagList, i, textView));
        }
    }

    /**
     * onRetry reads categoryId and onViewCreated reads tagLists from these arguments. A fragment
     * not built through this factory has no arguments for them.
     */
    public static TextbookAlbumFragment newInstance(String categoryId, List<TextbookCategory.TagList> tagLists) {
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        args.putParcelableArrayList("tagLists", new ArrayList<>(tagLists));

        TextbookAlbumFragment fragment = new TextbookAlbumFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Joins the non-blank values in ascending key order with commas. For example, {0:"A", 1:null,
     * 2:"  ", 3:"B"} gives "A,B", and a null or empty array gives "".
     */
    public static String joinSelectedTags(SparseArray<String> selectedTags) {
        if (selectedTags == null) {
            return "";
        }

        int lastIndex = selectedTags.size() - 1;
        if (lastIndex == -1) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i <= lastIndex; i++) {
            String value = selectedTags.valueAt(i);
            boolean isEmpty = TextUtils.isEmpty(value) || value.trim().isEmpty();
            if (!isEmpty) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(value);
            }
        }
        return builder.toString();
    }

    /**
     * Applies one tag choice and reloads the albums. The choice is stored before the values are
     * joined, and setTags runs before load, so the request uses the updated filter.
     */
    final void selectTag(int tagIndex, String value) {
        showErrorState();

        // A null value from the "全部" entry is still stored under the key, and joinSelectedTags
        // skips it.
        selectedTags.put(tagIndex, value);

        presenter.reset();

        String title = joinSelectedTags(selectedTags);
        presenter.setTags(title);

        TraceParams params = new TraceParams();
        params.putString("title", title);
        params.putString("origin", origin);
        // The tag event carries the joined filter string as its title, plus this page's origin.
        TraceReporter.report(TraceEventId.TEXTBOOK_CATEGORY_TAG, null, params.toPairArray());

        presenter.load();
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * Starts over: every tag choice is dropped, and a new presenter for the categoryId argument is
     * created and observed with this fragment as lifecycle owner. Tag label texts are not touched
     * here.
     */
    @Override
    protected void onRetry() {
        showErrorState();

        selectedTags.clear();

        // Reset presenter
        presenter = new TextbookAlbumPresenter();

        String categoryId = getArguments().getString("categoryId");
        presenter.setCategoryId(categoryId);

        presenter.getAlbums().observe(this, albumObserver);

        presenter.reset();
        presenter.load();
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
    protected int getContentLayoutId() {
        return R.layout.fragment_textbook_album;
    }

    @Override
    protected boolean isChildFragment() {
        return true;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_base_item;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // albumObserver and onLoadMore use recyclerView and adapter, which are assigned only in
        // this method.
        recyclerView = findChild(R.id.recycler_view);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        final int topOffset = DensityUtils.dpToPx(20);
        final int sideOffset = DensityUtils.dpToPx(16);
        // Every row gets 16 dp of side padding. The 20 dp top gap applies only from adapter
        // position 2 on, so positions 0 and 1 get none.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int index = parent.getChildAdapterPosition(view);
                Log.i("HeeeTag", "getItemOffsets() " + index + "， " + view);
                outRect.left = outRect.right = sideOffset;
                if (index > 1) {
                    outRect.top = topOffset;
                }
            }
        });

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // presenter stays null until onRetry runs, so a load-more request before then does
                // nothing.
                if (presenter != null) {
                    presenter.load();
                }
            }
        });

        adapter = new TextbookAlbumAdapter(getContext(), origin);
        recyclerView.setAdapter(adapter);

        adapter.setChildClickListener(new ItemBinder.ChildClickListener() {
            @Override
            public void onChildClick(View childView, int position) {
                // The album is the one TextbookAlbumTableView stored in the view tag just before
                // calling this listener.
                TextbookAlbum.Data data = (TextbookAlbum.Data) childView.getTag(R.id.jaltalor_dynpage_click_item);
                long albumId = DensityUtils.parseLong(data.getAlbumOriginId());

                TraceParams params = new TraceParams();
                params.putString("extValue", data.getAlbumOriginId());
                params.putString("origin", origin);
                TraceReporter.report(TraceEventId.HOME_CARD, data.getName(), params.toPairArray());

                // Albums of type 3 open through openExampleAlbum, and every other type opens the
                // default album page.
                if (data.getType() != 3) {
                    Navigator.openAlbumDefault(TextbookAlbumFragment.this, albumId);
                } else {
                    Navigator.openExampleAlbum(TextbookAlbumFragment.this, albumId);
                }
            }
        });

        // The tag labels come from the list that newInstance placed in the arguments.
        List<TextbookCategory.TagList> tagLists = getArguments().getParcelableArrayList("tagLists");
        addTagViews(tagLists);
    }
}
