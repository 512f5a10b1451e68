/*
 * Lays out items in a grid of rows by columns on each page and scrolls horizontally from page to
 * page. onLayoutChildren derives the cell size from the padded size and counts the pages.
 * layoutChildren then measures every item once and records its rectangle in childRects in content
 * coordinates, where page i starts at i times the visible width. fillPage attaches only the items
 * whose rectangle meets the window shifted by horizontalOffset. scrollHorizontallyBy clamps that
 * offset to 0..maxHorizontalOffset before refilling.
 */
package com.jaltalor.platform.ui.horizontalpage;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 水平分页
 */
public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager {

    /** 水平最大偏移量*/
    int maxHorizontalOffset = 0;
    /** 水平偏移量 */
    int horizontalOffset = 0;

    /**
     * One rectangle per adapter position, in content coordinates; layoutChildren fills it and
     * fillPage reads it.
     */
    private SparseArray<Rect> childRects = new SparseArray<>();
    int rows = 0;
    int columns = 0;
    int pageCount = 0;
    int columnWidth = 0;
    int rowHeight = 0;
    int itemsPerPage = 0;

    /**
     * itemsPerPage is the divisor in computePageCount, so rows and columns must both be positive.
     */
    public HorizontalPageLayoutManager(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        itemsPerPage = rows * columns;
    }

    private void computePageCount(RecyclerView.State state) {
        // Rounds up: 10 items at 2 rows by 4 columns (8 per page) give 1 + 1 = 2 pages, and 0
        // items give 0 pages.
        pageCount = state.getItemCount() / itemsPerPage +
                (state.getItemCount() % itemsPerPage == 0 ? 0 : 1);
    }

    /**
     *
     * @return RecyclerView的可用高度
     */
    private int getVisibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     *
     * @return RecyclerView的可用宽度
     */
    private int getVisibleWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Passed to the measure calls as space already used, so each child is measured into a single
     * cell.
     */
    int heightUsed;
    int widthUsed;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return null;
    }

    /**
     * 填充页面
     */
    private void fillPage(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            return;
        }

        // The visible window in content coordinates: the padded width shifted right by the current
        // scroll offset.
        Rect displayRect = new Rect(getPaddingLeft()
                + horizontalOffset, getPaddingTop(),
                getWidth() - getPaddingLeft() - getPaddingRight()
                        + horizontalOffset,
                getHeight() - getPaddingTop() - getPaddingBottom());
        Rect childRect = new Rect();

        // 移除不在显示区域内的子view
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            childRect.left = getDecoratedLeft(child);
            childRect.top = getDecoratedTop(child);
            childRect.right = getDecoratedRight(child);
            childRect.bottom = getDecoratedBottom(child);
            if (!Rect.intersects(displayRect, childRect)) {// 如果无法相交
                removeAndRecycleView(child, recycler);
            }
        }
        // 布局显示区域内的item
        for (int i = 0; i < getItemCount(); i++) {
            // Relies on layoutChildren having stored a rectangle for every position during
            // onLayoutChildren.
            if (Rect.intersects(displayRect, childRects.get(i))) {
                View freeView = recycler.getViewForPosition(i); // 从recycler取得该位置的view
                addView(freeView);
                measureChildWithMargins(freeView, widthUsed, heightUsed);// 测量
                Rect rect = childRects.get(i);
                // Subtracting the offset maps content coordinates to the screen; for example, a
                // rect at x=1080 with offset 1080 lands at x=0.
                layoutDecorated(freeView, rect.left - horizontalOffset,
                        rect.top, rect.right - horizontalOffset, rect.bottom);
            }
        }
    }

    /** 水平滑动范围*/
    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        computePageCount(state);

        // One full width per page; for example, 3 pages on a 1080-pixel view give 3240.
        return pageCount * getWidth();
    }

    /** 水平偏移量*/
    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return horizontalOffset;
    }

    /** 显示出来的宽度*/
    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return getWidth();
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Resetting the offset returns the list to its first page when it is reattached.
        horizontalOffset = 0;// 离开窗口时偏移量清零
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;// 没有子view的时候回收屏幕上的view和scrap中的view
        }

        if (state.isPreLayout()) {// 预布局的时候不做处理
            return;
        }

        // For example, a visible width of 1080 with 4 columns gives 270-pixel cells; integer
        // division drops any remainder.
        columnWidth = getVisibleWidth() / columns;// 每个itemView的宽度
        rowHeight = getVisibleHeight() / rows;// 每个itemView的实际高度

        // 测量时已占用的宽高, 使每个itemView只得到一格的大小
        widthUsed = (columns - 1) * columnWidth;
        // For example, 4 columns of 270 give widthUsed 810, which leaves 270 for the child being
        // measured.
        heightUsed = (rows - 1) * rowHeight;
        computePageCount(state);// 计算pageCount。这个用于估量滑动了
        // Three pages at a visible width of 1080 give a maximum offset of 2160, the left edge of
        // the last page.
        maxHorizontalOffset = (pageCount - 1) * getVisibleWidth();// 计算水平偏移最大值
        detachAndScrapAttachedViews(recycler);// 将当前页面所有的view分离移除放到scrap当中备用。
        // 注意，这个仅仅做个移动。不是recycle所有的view，重新布局的时候
        // getViewForPosition会从之前分离的view中拿出对应位置的item

        layoutChildren(recycler);
        fillPage(recycler, state);// 布局孩子
    }

    private void layoutChildren(RecyclerView.Recycler recycler) {// 遍历所有的item，记录每个item的边界
        // Views are fetched and measured here only to record their sizes; fillPage attaches the
        // ones actually shown.
        int countTotal = getItemCount();
        for (int i = 0; i < pageCount; i++) {// 遍历每一页
            for (int r = 0; r < rows; r++) {// 遍历每一行
                for (int c = 0; c < columns; c++) {// 遍历每一列
                    int position = i * itemsPerPage + columns * r + c;// 计算当前item的位置
                    if (position != countTotal) {// 还没到 countTotal的数量
                        View child = recycler.getViewForPosition(position);
                        addView(child);
                        measureChildWithMargins(child, widthUsed, heightUsed);// 测量
                        int viewWidth = getDecoratedMeasuredWidth(child);
                        int viewHeight = getDecoratedMeasuredHeight(child);
                        Rect rect = childRects.get(position);
                        if (rect == null) {
                            rect = new Rect();
                        }

                        // For example, page 1, column 2 with 270-pixel cells and a visible width
                        // of 1080 gives 540 + 1080 = 1620.
                        int xOffset = columnWidth * c + i * getVisibleWidth();// 计算child的偏移量
                        int yOffset = rowHeight * r;
                        rect.set(xOffset, yOffset, xOffset + viewWidth,
                                yOffset + viewHeight);
                        childRects.put(position, rect);// 将child的边界保留
                    } else {// 所有item都已处理
                        r = rows;// 跳出循环
                        i = pageCount;
                        break;
                    }
                }
            }
            // This runs after each page, so at most one page of views is attached while measuring.
            removeAndRecycleAllViews(recycler);// 将当前的view全部移除放入recycler当中
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler,
                                    RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);// 一定要首先将当前的全部分离放入scrap当中

        // 将偏移量限制在 0 与最大偏移量之间
        int willScroll = dx;
        // Clamp examples: offset 2000, max 2160 and dx 300 give willScroll 160; offset 100 and dx
        // -300 give willScroll -100.
        int currentOffset = horizontalOffset + dx;
        if (currentOffset > maxHorizontalOffset) {
            willScroll = maxHorizontalOffset - horizontalOffset;
        } else if (currentOffset < 0) {
            willScroll = 0 - horizontalOffset;
        }
        horizontalOffset += willScroll;

        offsetChildrenHorizontal(-willScroll);// 移动子view

        // Takes the views back from scrap and places each visible item at its recorded rect minus
        // the new offset.
        fillPage(recycler, state);
        return willScroll;// 返回实际滑动的像素
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

}
