/*
 * RecyclerView layout manager that places items left to right and starts a new row when the next
 * item would pass the usable width, with an optional row limit and vertical scrolling.
 * onLayoutChildren measures adapter items in order, records each item's rectangle in content
 * coordinates in childRects and groups the items into Row objects. finishRow centres short items
 * within their row and stores the row. layoutRows then attaches the stored views and places each
 * one shifted up by scrollOffset. scrollVerticallyBy keeps scrollOffset within 0 to totalHeight
 * minus the visible height and lays the rows out again.
 */
package com.ximalaya.ting.kid.widget;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FlowLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Taken from getWidth during a full layout; usableWidth is this width minus the horizontal
     * padding.
     */
    protected int width;
    private final FlowLayoutManager self = this;
    private int usableWidth, paddingLeft, paddingRight, paddingTop;
    /**
     * Pixels scrolled from the top of the content. It is kept across full layouts but clamped to
     * the new content height.
     */
    private int scrollOffset = 0;
    /**
     * Sum of row heights, raised to at least the visible height so the largest scroll offset is
     * never negative.
     */
    private int totalHeight = 0;
    private Row currentRow = new Row();
    private List<Row> rows = new ArrayList<>();
    /**
     * Keyed by adapter position; the same Rect objects are shared with the Item entries.
     */
    private SparseArray<Rect> childRects = new SparseArray<>();

    //行数限制，如果未初始化该值，则不限制行数
    private int maxRows = 0;


    public class Item {
        /**
         * Decorated measured height, used to centre the item within its row.
         */
        int height;
        View view;
        Rect rect;

        public Item(int height, View view, Rect rect) {
            this.height = height;
            this.view = view;
            this.rect = rect;
        }

        public void setRect(Rect rect) {
            this.rect = rect;
        }
    }

    public class Row {

        List<Item> items = new ArrayList<>();
        /**
         * Content-coordinate top of the row and the height of its tallest item.
         */
        float top, height;

        void addItem(Item item) {
            items.add(item);
        }

        void setTop(float top) {
            this.top = top;
        }

        void setHeight(float height) {
            this.height = height;
        }
    }

    public FlowLayoutManager() {
        setAutoMeasureEnabled(true);
    }

    public FlowLayoutManager( int maxRows) {
        setAutoMeasureEnabled(true);
        this.maxRows = maxRows;
    }

    /**
     * 进行子元素布局
     *
     * @param rows
     * @param state
     */
    private void layoutRows(RecyclerView.Recycler rows, RecyclerView.State state) {
        if (state.isPreLayout() || getItemCount() == 0) {// 如果状态是预布局，则状态上无需布局
            return;
        }
        // Every stored row is measured, attached and placed on each call, not only the visible
        // ones. Each view goes to its stored rect minus scrollOffset, so a rect at content y 500
        // with offset 200 lands at 300.
        int rowCount = this.rows.size();
        for (int i = 0; i < rowCount; i++) {
            Row row = this.rows.get(i);
            List<Item> items = row.items;
            for (int j = 0; j < items.size(); j++) {
                View child = items.get(j).view;
                measureChildWithMargins(child, 0, 0);
                addView(child);
                Rect frame = items.get(j).rect;
                layoutDecoratedWithMargins(child, frame.left, frame.top - scrollOffset, frame.right, frame.bottom - scrollOffset);
            }
        }
    }

    /**
     * Vertically centres each item of height h in a row with top T and height H at T + (H - h) /
     * 2, moving only items that sit higher than that. Example: a row at top 0 and height 60 with a
     * 40px item at top 0 moves the item to 10..50. The row is then stored and a fresh one started,
     * so this must run exactly once per row, including the last.
     */
    private void finishRow() {
        List<Item> currentItems = currentRow.items;
        for (int i = 0; i < currentItems.size(); i++) {
            Item mItem = currentItems.get(i);
            View child = mItem.view;
            // The view came from getViewForPosition with the loop index, so its position is the
            // same key its rect was stored under.
            int id = getPosition(child);
            if (childRects.get(id).top < (currentRow.top + (currentRow.height - currentItems.get(i).height) / 2)) {
                Rect mRect = childRects.get(id);//当得到的Top值小于居中的TOP值时，换成居中的Rect
                if (mRect == null) {
                    mRect = new Rect();
                }
                // H is a float, so the centred top may be fractional; the int cast truncates it.
                mRect.set(childRects.get(id).left, (int) (currentRow.top + (currentRow.height - currentItems.get(i).height) / 2),
                        childRects.get(id).right, (int) (currentRow.top + (currentRow.height - currentItems.get(i).height) / 2 + getDecoratedMeasuredHeight(child)));
                childRects.put(id, mRect);
                mItem.setRect(mRect);
                currentItems.set(i , mItem);
            }
        }
        currentRow.items = currentItems;
        rows.add(currentRow);
        currentRow = new Row();
    }

    private int getVisibleHeight() {
        return self.getHeight() - self.getPaddingBottom() - self.getPaddingTop();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Each call rebuilds everything: the rows, rects and total height are reset and all views
        // are removed before the items are measured again.
        totalHeight = 0;
        int offsetY = paddingTop;
        currentRow = new Row();
        rows.clear();
        childRects.clear();
        removeAllViews();

        // An empty adapter also resets the scroll position to the top.
        if (getItemCount() == 0) {
            detachAndScrapAttachedViews(recycler);
            scrollOffset = 0;
            return;
        }
        if (getChildCount() == 0 && state.isPreLayout()) {
            return;
        }

        detachAndScrapAttachedViews(recycler);

        // Nothing is attached after removeAllViews, so this block runs on every full layout and
        // picks up the current width and padding.
        if (getChildCount() == 0) {
            width = getWidth();
            final int height = getHeight();
            paddingLeft = getPaddingLeft();
            paddingRight = getPaddingRight();
            paddingTop  = getPaddingTop();
            offsetY = paddingTop;
            usableWidth = width - paddingLeft - paddingRight;
        }
        int itemWidthUsed = 0;//每个元素的width都计算出来，与usableWidth进行对比，就能指导是否要换行了
        int lineHeight = 0;
        int rowCount = 1;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);//getViewForPosition：是从缓存中获取一个View

            // 8 is View.GONE. Gone items get no rect and take no space. If the last item is gone,
            // the open row is closed here, because continue skips the end-of-loop close below.
            if (8 == child.getVisibility()) {
                if (i == getItemCount() - 1) {
                    finishRow();
                    totalHeight += lineHeight;
                }
                continue;
            }
            measureChildWithMargins(child, 0, 0);//先测量，没有这步，下面得到的width和height都不准确
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            // An empty row always takes the item, so an item wider than usableWidth gets a row to
            // itself. Example with usableWidth 300 and widths 120, 150, 80: 120 gives a total of
            // 120, 150 gives 270 (which still fits), and 80 would make 350, so it starts a new
            // row.
            if (itemWidthUsed == 0 || itemWidthUsed + width <= usableWidth) {
                // 元素不需要换行直接布局
                int left = itemWidthUsed + paddingLeft;
                Rect mRect = childRects.get(i);
                if (mRect == null) {
                    mRect = new Rect();
                }
                mRect.set(left, offsetY, left + width, offsetY + height);
                childRects.put(i, mRect);// 将Rect保存下来
                itemWidthUsed += width;
                lineHeight = Math.max(lineHeight, height);
                currentRow.addItem(new Item(height, child, mRect));
                currentRow.setTop(offsetY);
                currentRow.setHeight(lineHeight);
            } else {
                rowCount++;
                // When this item would open a row beyond maxRows, the full row is closed and the
                // loop stops. This item and all later ones are not placed.
                if (maxRows > 0 && rowCount > maxRows) {
                    finishRow();
                    totalHeight += lineHeight;
                    break;
                }
                // 进行换行布局前需要将当前行进行居中对齐
                finishRow();
                offsetY += lineHeight;// 换行了，所以要增加行的偏移
                totalHeight += lineHeight;// totalHeight是整个内容的高度累加
                itemWidthUsed = 0;// 换行了，说明当前行已经没有可用宽度了，所以要置为0
                // The new row starts with this item's height; later items in the row raise it with
                // Math.max.
                lineHeight = height;// 换行了，由于换行的原因导致当前行的高度变了，所以要重新赋值
                int left = paddingLeft + itemWidthUsed;
                Rect mRect = childRects.get(i);
                if (mRect == null) {
                    mRect = new Rect();
                }
                mRect.set(left, offsetY, left + width, offsetY + height);
                childRects.put(i, mRect);// 将Rect保存下来
                itemWidthUsed += width;
                currentRow.addItem(new Item(height, child, mRect));
                currentRow.setTop(offsetY);
                currentRow.setHeight(height);
            }
            // The last item has no following item to trigger a wrap, so the final row is closed
            // here.
            if (i == getItemCount() - 1) {// 最后一行没有数据进行换行，所以手动调用布局
                finishRow();
                totalHeight += lineHeight;
            }
        }
        totalHeight = Math.max(totalHeight, getVisibleHeight());
        // Keeps the offset valid when the content shrinks. Example: content 900, visible 800 and
        // offset 500 give an offset of 100.
        scrollOffset = Math.min(scrollOffset, totalHeight - getVisibleHeight());
        layoutRows(recycler, state);
    }


    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // A positive dy moves the content up. The amount is clamped at both ends, and the amount
        // actually applied is returned so RecyclerView can tell when an edge is reached. Example:
        // offset 100, maximum 400 and dy 350 apply 300, leaving the offset at 400.
        int realOffset = dy;

        // 实际要滑动的距离为 = 偏移量 + 已经偏移了的距离
        if (scrollOffset + realOffset < 0) {
            // 已经滚动到最顶部了
            realOffset = -scrollOffset;
        } else if (realOffset + scrollOffset > totalHeight - getVisibleHeight()) {// 已经滚动到最底部了
            realOffset = totalHeight - getVisibleHeight() - scrollOffset;
        }

        scrollOffset += realOffset;// 累加实际滚动过的距离
        offsetChildrenVertical(-realOffset);// 滚动内容
        layoutRows(recycler, state);
        return realOffset;
    }
}
