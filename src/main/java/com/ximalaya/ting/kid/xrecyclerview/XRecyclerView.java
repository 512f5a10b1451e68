/*
 * Wraps the adapter handed to setAdapter in WrapAdapter, which puts the refresh header row and any
 * added header views before its items and a load-more footer row after them. Touch events drive
 * the refresh header. An idle scroll that reaches the footer calls the listener's onLoadMore.
 * DataObserver relays the inner adapter's changes to the wrapper and keeps the empty view in step.
 * After each onLoadMore the caller must end the load with loadMoreComplete, setNoMore, setPage or
 * refreshComplete, because isLoadingData stays true until then and blocks every further load-more.
 */
package com.ximalaya.ting.kid.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with a pull-to-refresh header, extra header views and a load-more footer around
 * the adapter it is given. getAdapter returns that adapter, not the wrapper.
 */
public class XRecyclerView extends RecyclerView {

    /**
     * onRefresh comes from releasing a pull that the header accepts, or from refresh(); onLoadMore
     * comes from an idle scroll that shows the footer row.
     */
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * onCreateViewHolder checks these types before it asks the inner adapter, so the adapter's own
     * view types must avoid them and every value handed out from HEADER_INIT_INDEX upward.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    private static final int HEADER_INIT_INDEX = 10002;
    /**
     * A drag moves the refresh header by a third of the finger distance.
     */
    private static final float DRAG_RATE = 3;

    /**
     * Runs parallel to headerTypes: entry i of one belongs to entry i of the other, and add and
     * clear change both together.
     */
    private final List<View> headerViews = new ArrayList<>();
    /**
     * Each added header gets a view type of its own, so a holder of a removed header is never
     * reused for a new one.
     */
    private final List<Integer> headerTypes = new ArrayList<>();
    /**
     * Never reset, not even by removeAllHeaderViews, so each new header gets a type no earlier
     * header had.
     */
    private int nextHeaderType = HEADER_INIT_INDEX;
    /**
     * Set to an ArrowRefreshHeader in the constructor, so it is never null unless setRefreshHeader
     * is given null.
     */
    private BaseRefreshHeader refreshHeader;
    private LoadingMoreFooter footView;
    /**
     * Stays null until setAdapter gets a non-null adapter; every method that notifies the wrapper
     * checks this first.
     */
    private WrapAdapter wrapAdapter;
    private View emptyView;
    private LoadingListener loadingListener;
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;
    private final AdapterDataObserver dataObserver = new DataObserver();

    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * Set when onLoadMore is sent and cleared only through loadMoreComplete or setNoMore (which
     * refreshComplete and setPage also call).
     */
    private boolean isLoadingData = false;
    private boolean isNoMore = false;
    /**
     * -1 means no gesture is tracked; any action other than DOWN or MOVE sets it back.
     */
    private float lastY = -1;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The footer starts hidden: its row exists while loading more is enabled, but it shows nothing
     * until a load starts.
     */
    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeader = new ArrowRefreshHeader(context);
        footView = new LoadingMoreFooter(context);
        footView.setVisibility(GONE);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        // Returns early when the flag does not change, which avoids a full rebind of the list.
        if (loadingMoreEnabled == enabled) {
            return;
        }
        loadingMoreEnabled = enabled;
        if (!enabled) {
            // STATE_COMPLETE hides the footer view, so nothing is left showing before its row goes
            // away.
            footView.setState(LoadingMoreFooter.STATE_COMPLETE);
        }
        // The footer row comes and goes with this flag.
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setRefreshHeader(BaseRefreshHeader header) {
        // The old header is destroyed only when a different one replaces it; setting the same
        // header again keeps it alive.
        if (refreshHeader != null && refreshHeader != header) {
            refreshHeader.destroy();
        }
        refreshHeader = header;
        // Setting the wrapper again drops the holder of the old header view.
        if (wrapAdapter != null) {
            super.setAdapter(null);
            super.setAdapter(wrapAdapter);
        }
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        // The type is stored before the counter moves on: the first header gets 10002 and the
        // second 10003, and after removeAllHeaderViews the next one gets 10004.
        headerTypes.add(nextHeaderType++);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void removeAllHeaderViews() {
        headerViews.clear();
        headerTypes.clear();
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public View getFootView() {
        return footView;
    }

    /**
     * Texts the footer shows while loading more and once nothing more is left.
     */
    public void setFooterViewText(String loading, String noMore) {
        footView.setLoadingHint(loading);
        footView.setNoMoreHint(noMore);
    }

    /**
     * Bottom padding of the footer while it shows the no-more text, e.g. to clear a floating bar.
     */
    public void setNoMorePaddingBottom(int paddingBottom) {
        footView.setNoMorePaddingBottom(paddingBottom);
    }

    /**
     * Shown instead of the list while the adapter has no items.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        // Calling onChanged at once shows or hides the view for the current adapter; with no
        // adapter set the list counts as empty.
        dataObserver.onChanged();
    }

    /**
     * Span sizes of the adapter's own items in a GridLayoutManager; positions are those of the
     * adapter. Headers and the footer always take a whole row.
     */
    public void setSpanSizeLookup(GridLayoutManager.SpanSizeLookup lookup) {
        spanSizeLookup = lookup;
        // Takes effect now if a layout manager is already set; otherwise setLayoutManager applies
        // it later.
        applySpanSizeLookup(getLayoutManager());
    }

    public boolean isNoMore() {
        return isNoMore;
    }

    public void setNoMore(boolean noMore) {
        // Besides setting the flag, this ends any load-more still marked as running.
        isLoadingData = false;
        isNoMore = noMore;
        footView.setState(noMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    public void loadMoreComplete() {
        isLoadingData = false;
        footView.setState(LoadingMoreFooter.STATE_COMPLETE);
    }

    public void refreshComplete() {
        refreshHeader.refreshComplete();
        // A finished refresh clears the no-more flag, so the refreshed list can load more again.
        setNoMore(false);
    }

    /**
     * Ends the load of a page: page 1 ends a refresh, later pages a load-more. The footer then
     * shows whether more pages follow.
     */
    public void setPage(int page, boolean hasMore) {
        // Any page of 1 or less, 0 included, counts as a refresh. setPage(1, true) closes the
        // header and hides the footer; setPage(3, false) leaves the header alone and shows the
        // no-more text.
        if (page <= 1) {
            refreshHeader.refreshComplete();
        }
        setNoMore(!hasMore);
    }

    /**
     * Shows the refreshing header and asks the listener for fresh data, as a pull would.
     */
    public void refresh() {
        // Does nothing when pull refresh is off or no listener is set, and does not scroll the
        // list to the top.
        if (pullRefreshEnabled && loadingListener != null) {
            refreshHeader.setState(BaseRefreshHeader.STATE_REFRESHING);
            loadingListener.onRefresh();
        }
    }

    public void scrollToTop() {
        scrollToPosition(0);
    }

    public void smoothScrollToTop() {
        smoothScrollToPosition(0);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (wrapAdapter != null) {
            // The old inner adapter is unregistered so that its changes no longer reach this list.
            wrapAdapter.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        // A null adapter leaves no wrapper, and the list is then shown as empty.
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        // Updates the empty view for the new adapter and rebinds the wrapper.
        dataObserver.onChanged();
    }

    @Override
    public Adapter getAdapter() {
        // Positions in this adapter are shifted from list positions by getHeadersCount.
        return wrapAdapter == null ? null : wrapAdapter.adapter;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        applySpanSizeLookup(layout);
    }

    private void applySpanSizeLookup(LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layout;
            // Each call installs a new lookup, which replaces any lookup set on the manager
            // directly.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Example: with a span count of 3 and one added header, positions 0 and 1 span
                    // 3, and position 2 asks the user's lookup about adapter position 0.
                    if (wrapAdapter == null || wrapAdapter.isDecoration(position)) {
                        return gridManager.getSpanCount();
                    }
                    return spanSizeLookup == null ? 1 : spanSizeLookup.getSpanSize(position - wrapAdapter.getHeadersCount());
                }
            });
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Checks only when scrolling stops, and never while a load runs, loading more is off or no
        // listener is set.
        if (state != SCROLL_STATE_IDLE || loadingListener == null || isLoadingData || !loadingMoreEnabled) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        int lastVisibleItemPosition;
        if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span; the largest of them is the
            // lowest visible row.
            int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(into);
            lastVisibleItemPosition = into[0];
            for (int value : into) {
                lastVisibleItemPosition = Math.max(lastVisibleItemPosition, value);
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else {
            return;
        }
        // Loads more when the footer row comes into view, unless a refresh is running or the
        // list already said there is nothing more.
        if (layoutManager.getChildCount() > 0
                && lastVisibleItemPosition >= layoutManager.getItemCount() - 1
                && layoutManager.getItemCount() > layoutManager.getChildCount()
                && !isNoMore
                && refreshHeader.getState() < BaseRefreshHeader.STATE_REFRESHING) {
            // Example: 20 items, no added headers and the footer on give 22 rows, so the last
            // visible position must be 21, the footer. The count test also skips lists that fit on
            // one screen, and the state test lets only NORMAL or RELEASE_TO_REFRESH through.
            isLoadingData = true;
            // Shows the progress bar and loading text until the caller ends the load.
            footView.setState(LoadingMoreFooter.STATE_LOADING);
            loadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no DOWN was seen, the first event seeds lastY, so its MOVE delta is zero.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw screen coordinates are used, so the delta is not thrown off as the list
                // moves; it is positive when the finger moves down.
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (isOnTop() && pullRefreshEnabled) {
                    // Example: a 30 px drag down grows the header by 10 px.
                    refreshHeader.onMove(deltaY / DRAG_RATE);
                    // While the header is being pulled open the list itself does not scroll.
                    if (refreshHeader.getVisibleHeight() > 0 && refreshHeader.getState() < BaseRefreshHeader.STATE_REFRESHING) {
                        // Returning false skips super.onTouchEvent, so the list stays still while
                        // the header opens.
                        return false;
                    }
                }
                break;
            default:
                // UP, CANCEL and any other action end the gesture.
                lastY = -1;
                if (isOnTop() && pullRefreshEnabled) {
                    // The header decides from its own height whether the release starts a refresh;
                    // only then is the listener asked.
                    if (refreshHeader.releaseAction() && loadingListener != null) {
                        loadingListener.onRefresh();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnTop() {
        // The header row has a parent only while RecyclerView has it laid out, which the code
        // takes to mean the list is at its top.
        return refreshHeader.getView().getParent() != null;
    }

    /**
     * Keeps the empty view in step with the adapter and passes every change on to the wrapper at
     * the position the adapter gives: the app's adapters count the refresh header themselves
     * (notifyItemChanged(index + 1)).
     */
    private class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            // May run before any adapter is set, for example from setEmptyView, so the wrapper is
            // checked first.
            if (wrapAdapter != null) {
                wrapAdapter.notifyDataSetChanged();
            }
            if (emptyView != null) {
                // Counts only the inner adapter's items, so headers and the footer never make the
                // list count as non-empty.
                boolean empty = wrapAdapter == null || wrapAdapter.adapter.getItemCount() == 0;
                emptyView.setVisibility(empty ? VISIBLE : GONE);
                // While empty the whole list is hidden, headers included.
                XRecyclerView.this.setVisibility(empty ? GONE : VISIBLE);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Runs only for an adapter registered in setAdapter, which always comes with a
            // wrapper.
            wrapAdapter.notifyItemRangeInserted(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            wrapAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            wrapAdapter.notifyItemRangeRemoved(positionStart, itemCount);
            updateEmptyView();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            wrapAdapter.notifyItemMoved(fromPosition, toPosition);
        }

        /**
         * Does the same visibility update as onChanged, without a full rebind.
         */
        private void updateEmptyView() {
            if (emptyView != null) {
                boolean empty = wrapAdapter.adapter.getItemCount() == 0;
                emptyView.setVisibility(empty ? VISIBLE : GONE);
                XRecyclerView.this.setVisibility(empty ? GONE : VISIBLE);
            }
        }
    }

    /**
     * Rows: the refresh header, the added header views, the adapter's items, then the footer while
     * loading more is enabled.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        int getHeadersCount() {
            // The +1 is the refresh header row, which is present even when pull refresh is
            // disabled.
            return headerViews.size() + 1;
        }

        boolean isRefreshHeader(int position) {
            return position == 0;
        }

        boolean isHeader(int position) {
            // Added headers fill positions 1 through headerViews.size().
            return position >= 1 && position < getHeadersCount();
        }

        boolean isFooter(int position) {
            // The footer row exists only while loading more is enabled, and is then the last row.
            return loadingMoreEnabled && position == getItemCount() - 1;
        }

        boolean isDecoration(int position) {
            return isRefreshHeader(position) || isHeader(position) || isFooter(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                // The wrapper makes the header's and the footer's own views into rows, so each has
                // one holder.
                return new SimpleViewHolder(refreshHeader.getView());
            } else if (headerTypes.contains(viewType)) {
                // The type's index in headerTypes picks the header view added with it.
                return new SimpleViewHolder(headerViews.get(headerTypes.indexOf(viewType)));
            } else if (viewType == TYPE_FOOTER) {
                return new SimpleViewHolder(footView);
            }
            // Every other type belongs to the inner adapter.
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Header and footer rows hold fixed views, so there is nothing to bind.
            if (isDecoration(position)) {
                return;
            }
            adapter.onBindViewHolder(holder, position - getHeadersCount());
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (isDecoration(position)) {
                return;
            }
            // An empty payload list means a full bind, so the plain bind is used.
            if (payloads.isEmpty()) {
                adapter.onBindViewHolder(holder, position - getHeadersCount());
            } else {
                adapter.onBindViewHolder(holder, position - getHeadersCount(), payloads);
            }
        }

        @Override
        public int getItemCount() {
            // Example: 10 items and 2 added headers with loading more on give 10 + 3 + 1 = 14
            // rows.
            return adapter.getItemCount() + getHeadersCount() + (loadingMoreEnabled ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (isRefreshHeader(position)) {
                return TYPE_REFRESH_HEADER;
            }
            if (isHeader(position)) {
                // Position 1 maps to headerTypes[0].
                return headerTypes.get(position - 1);
            }
            if (isFooter(position)) {
                return TYPE_FOOTER;
            }
            return adapter.getItemViewType(position - getHeadersCount());
        }

        @Override
        public long getItemId(int position) {
            if (isDecoration(position)) {
                // Header and footer rows have no stable id.
                return NO_ID;
            }
            return adapter.getItemId(position - getHeadersCount());
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            adapter.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
            adapter.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // The layout params are read once the holder is attached, when RecyclerView has set
            // them.
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Header and footer rows span the whole width of a staggered grid.
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams && isDecoration(holder.getLayoutPosition())) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
            // SimpleViewHolder rows belong to the wrapper, so the inner adapter only ever sees its
            // own holders.
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (!(holder instanceof SimpleViewHolder)) {
                adapter.onViewRecycled(holder);
            }
        }
    }

    /**
     * Holds the wrapper's fixed rows; the inner adapter's callbacks skip this holder type.
     */
    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The footer row: a progress bar and text while loading, the no-more text at the end of the
     * list, hidden otherwise.
     */
    private static class LoadingMoreFooter extends LinearLayout {

        /**
         * Any state other than LOADING and NOMORE hides the footer.
         */
        static final int STATE_LOADING = 0;
        static final int STATE_COMPLETE = 1;
        static final int STATE_NOMORE = 2;

        private final ProgressBar progressBar;
        private final TextView textView;
        private String loadingHint;
        private String noMoreHint;
        private int noMorePaddingBottom;

        LoadingMoreFooter(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // 12 dp of vertical padding, changed to pixels by screen density; the same value is
            // the gap between the bar and the text.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(0, padding, 0, padding);
            progressBar = new ProgressBar(context);
            // The progress bar is 20 dp square.
            int size = (int) (20 * getResources().getDisplayMetrics().density);
            addView(progressBar, new LayoutParams(size, size));
            textView = new TextView(context);
            LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.leftMargin = padding;
            addView(textView, textParams);
            // Default hints come from resources until setFooterViewText replaces them.
            loadingHint = context.getString(R.string.listview_loading);
            noMoreHint = context.getString(R.string.nomore_loading);
        }

        void setLoadingHint(String hint) {
            loadingHint = hint;
        }

        void setNoMoreHint(String hint) {
            noMoreHint = hint;
        }

        void setNoMorePaddingBottom(int paddingBottom) {
            noMorePaddingBottom = paddingBottom;
        }

        void setState(int state) {
            switch (state) {
                case STATE_LOADING:
                    progressBar.setVisibility(VISIBLE);
                    textView.setText(loadingHint);
                    // Setting the bottom padding equal to the top padding undoes any extra space
                    // left by the no-more state.
                    setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingTop());
                    setVisibility(VISIBLE);
                    break;
                case STATE_NOMORE:
                    progressBar.setVisibility(GONE);
                    textView.setText(noMoreHint);
                    // Example: 36 px of top padding and 60 px of extra give 96 px at the bottom.
                    setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingTop() + noMorePaddingBottom);
                    setVisibility(VISIBLE);
                    break;
                default:
                    // The row stays in the list, but the hidden view shows nothing.
                    setVisibility(GONE);
                    break;
            }
        }
    }
}
