/*
 * Shows a horizontal strip of square cover images, each opening its chip's entry when tapped.
 * bindData copies a ListPageItem's entries into CardAdapter and remembers the first one, which
 * onExposed reports when the list scrolls into view. Cover size is derived from the screen width,
 * so about 4.5 covers fit across, or 6.5 when the view is built as wide. Binding a cover that has
 * a link reports a show event, and a tap reports a click event after forwarding the entry.
 */
package com.jaltalor.platform.dynamicpage.view.nav;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talreto.common.android.lib.util.ResourceHelper;
import com.talreto.common.android.lib.util.ScreenUtils;
import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.dynamicpage.model.SortableItem;
import com.jaltalor.platform.dynamicpage.model.item.ChipListEntry;
import com.jaltalor.platform.dynamicpage.model.item.ListPageItem;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.utils.ClickTrackListener;
import com.jaltalor.platform.utils.exposure.ExposureListener;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ListPageView extends BaseView implements ItemBindable<ListPageItem>, SortableItem, ExposureListener.ExposureCallback {
    protected RecyclerView recyclerView;
    /**
     * Used for the layout manager and for Glide requests in the adapter.
     */
    public Context context;
    private CardAdapter adapter;
    private ChipListEntry firstItem;
    private int sourceSort;
    /**
     * Only the three-argument constructor sets this, so views inflated from XML always use the
     * narrow size.
     */
    private boolean wide;

    @Override
    protected int getLayoutId() {
        return R.layout.jaltalor_item_dynpage_card_w_list_n;
    }

    @Override
    public void onExposed(View view, long beginTimestamp) {
        // The first entry is passed only when the exposed view is the RecyclerView and the list is
        // not empty; otherwise the entry argument is null.
        traceItem(view, 1, "s_1_3", view.getId() == R.id.recyclerView && firstItem != null ? firstItem.chip.getEntry() : null, beginTimestamp);
    }

    @Override
    protected void initListeners() {
        adapter = new CardAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setHorizontalScrollBarEnabled(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    protected int getItemLayoutId() {
        return R.layout.item_card_list;
    }

    @Override
    protected void findViews() {
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    public void bindData(int sourceSort, ListPageItem item) {
        if (null != adapter) {
            // Reset to null for an empty list, so exposure does not report an entry from an
            // earlier bind.
            firstItem = item.items.isEmpty() ? null : item.items.get(0);
            adapter.items.clear();
            adapter.items.addAll(item.items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setSourceSort(int sourceSort) {
        this.sourceSort = sourceSort;
    }

    public int getSourceSort() {
        return sourceSort;
    }

    public ListPageView(Context context, boolean isWide, ClickTrackListener clickTrackListener) {
        super(context, clickTrackListener);
        this.context = context;
        this.wide = isWide;
    }

    public ListPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ListPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

        private List<ChipListEntry> items = new ArrayList<>();

        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(getItemLayoutId(), parent, false);

            return new CardViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CardViewHolder holder, int position) {
            final ChipListEntry item = items.get(position);

            // The padding count is two more than the cover count, and the cast truncates. On a
            // 1080px screen with 30px padding, narrow gives (1080 - 195) / 4.5 = 196px and wide
            // gives (1080 - 255) / 6.5 = 126px.
            int coverSize = wide ? (int) ((ScreenUtils.INSTANCE.getScreenWidth() - (ResourceHelper.INSTANCE.getDimensionPixelSize(R.dimen.jaltalor_dynpage_left_padding) * 8.5)) / 6.5)
                    : (int) ((ScreenUtils.INSTANCE.getScreenWidth() - (ResourceHelper.INSTANCE.getDimensionPixelSize(R.dimen.jaltalor_dynpage_left_padding) * 6.5)) / 4.5);

            // Width and height are set before the image loads, so the placeholder already fills
            // the square.
            holder.coverView.getLayoutParams().width = coverSize;
            holder.coverView.getLayoutParams().height = coverSize;

            if (TextUtils.isEmpty(item.chip.link)) {
                holder.coverView.setImageResource(R.mipmap.jaltalor_loading_img_1_to_1);
            } else {
                GlideImageLoader.GlideBuild glideBuild = GlideImageLoader.forContext(context);
                glideBuild.setUrl(item.chip.link);
                glideBuild.error(R.mipmap.jaltalor_loading_img_1_to_1);
                glideBuild.placeholder(R.mipmap.jaltalor_loading_img_1_to_1);
                glideBuild.into(holder.coverView);
                // Reported on every bind of a linked cover, including rebinds after scrolling, so
                // one card can be counted several times. The id value is the entry's title.
                TraceReporter.reportWithItem(TraceEventId.SLIDING_CARDS_SHOW, null, new Pair<>("title", item.chip.title), new Pair<>("id", item.chip.getEntry().getTitle()));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is forwarded before the click event is reported.
                    notifyItemClick(v, item.chip.getEntry());
                    TraceReporter.report(TraceEventId.SLIDING_CARDS_CLICK, null, new Pair<>("title", item.chip.title), new Pair<>("id", item.chip.getEntry().getTitle()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class CardViewHolder extends RecyclerView.ViewHolder {
            ImageView coverView;

            public CardViewHolder(View itemView) {
                super(itemView);
                coverView = itemView.findViewById(R.id.imageView);
            }
        }
    }
}
