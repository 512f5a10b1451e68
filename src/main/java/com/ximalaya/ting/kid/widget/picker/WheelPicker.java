/*
 * Shows a list of items as a vertical wheel whose middle row is the selection. Its one scroll
 * state is scrollOffsetY: 0 puts the first item in the middle, and each row further down the list
 * subtracts one itemHeight. Touch moves the offset directly. On release, a tap, fling or snap is
 * started on the Scroller, and scrollRunnable copies its position every 16 ms until
 * onScrollFinished rounds to a whole row and selectPosition notifies the listener. Measuring sizes
 * the wheel from the widest text at the selected size, and layoutRows then derives the row height
 * and baselines from the actual height. onDraw sets each row's color, text size and alpha from its
 * distance to the middle row.
 */
package com.ximalaya.ting.kid.widget.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.ximalaya.ting.kid.widget.picker.color.ColorInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical scroll wheel. The item in the middle row is the selected one; it is drawn larger and
 * in the selected color, and rows fade towards the edges. A drag or fling always settles on a
 * whole item, and the listener hears the item the wheel settled on.
 */
public class WheelPicker<T> extends View {

    /**
     * One row of the wheel: the value it stands for and the text it shows. Two items are equal when
     * their data are equal, so a lookup can be made with the data alone.
     */
    public static class Item<T> {
        /**
         * Compared by equals and hashCode.
         */
        public final T data;
        /**
         * Text that is measured and drawn.
         */
        public final String value;

        public Item(T data) {
            // The display text defaults to String.valueOf(data). Null data gives null text, which
            // toString shows as empty.
            this(data, data == null ? null : String.valueOf(data));
        }

        public Item(T data, String value) {
            this.data = data;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Item)) return false;
            // Only the data are compared, so new Item(5, "five") equals new Item(5). The raw cast
            // accepts an Item of any type parameter.
            Object other = ((Item) o).data;
            return data == null ? other == null : data.equals(other);
        }

        @Override
        public int hashCode() {
            // Matches equals by hashing the data alone.
            return data == null ? 0 : data.hashCode();
        }

        @Override
        public String toString() {
            return value == null ? "" : value;
        }
    }

    public interface OnWheelChangeListener<T> {
        /**
         * Called by selectPosition with the item's data and index, and only when the index differs
         * from the current one.
         */
        void onWheelSelected(T data, int position);
    }

    /**
     * Delay between steps of the settling animation, roughly 60 frames per second.
     */
    private static final int SCROLL_FRAME_MS = 16;

    /**
     * Never null, because setDataList replaces null with an empty list. getDataList returns this
     * same list.
     */
    private List<Item<T>> dataList = new ArrayList<>();
    private OnWheelChangeListener<T> wheelChangeListener;

    private final Paint paint;
    /**
     * Given each row's distance from the middle, in rows, from 0 at the middle up to 1 a row or
     * more away.
     */
    private final ColorInterpolator colorInterpolator;
    private int textColor = Color.parseColor("#999999");
    private int selectedTextColor = Color.parseColor("#333333");
    private int textSize;
    private int selectedTextSize;
    private int itemHeightSpace;
    private int itemWidthSpace;
    /**
     * Width of the widest item text at the selected size. It and textMaxHeight set the measured
     * size.
     */
    private int textMaxWidth;
    private int textMaxHeight;

    /**
     * Rows above and below the middle one; the wheel shows halfVisibleItemCount * 2 + 1 rows.
     */
    private int halfVisibleItemCount = 2;
    /**
     * 0 until layoutRows runs; drawing, touch and snapping all do nothing while it is 0.
     */
    private int itemHeight;
    private int currentPosition;
    /**
     * How far the list is scrolled; -itemHeight * position puts that position in the middle row.
     */
    private int scrollOffsetY;
    /**
     * Baseline of the top visible row when unscrolled; centerItemDrawY is the middle row's
     * baseline.
     */
    private int firstItemDrawY;
    private int centerItemDrawY;
    private final Rect drawnRect = new Rect();

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    /**
     * touchDownY is used for the touch-slop test, and lastY for the step added on each move.
     */
    private int touchDownY;
    private int lastY;
    private boolean dragging;

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollOffsetY = scroller.getCurrY();
                invalidate();
                // Reposts itself until the scroller is done. scrollToPosition, ACTION_DOWN and
                // detaching all cancel it with removeCallbacks.
                postDelayed(this, SCROLL_FRAME_MS);
                return;
            }
            onScrollFinished();
        }
    };

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // sp and dp values are turned into pixels and truncated to whole pixels.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        selectedTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics());
        itemHeightSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        itemWidthSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32,
                getResources().getDisplayMetrics());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        colorInterpolator = new ColorInterpolator(selectedTextColor, textColor);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener<T> listener) {
        this.wheelChangeListener = listener;
    }

    public List<Item<T>> getDataList() {
        return dataList;
    }

    /**
     * Replaces the rows. The selected position is kept, clamped to the new list.
     */
    public void setDataList(List<Item<T>> dataList) {
        // The given list is stored as it is, without copying.
        this.dataList = dataList == null ? new ArrayList<Item<T>>() : dataList;
        // Re-measures the widest text; requestLayout then lets the wheel resize to it.
        computeTextSize();
        if (currentPosition > this.dataList.size() - 1) {
            // For example, position 7 with a new 5-item list becomes 4, and an empty list gives 0.
            // The listener is not told of this change.
            currentPosition = Math.max(this.dataList.size() - 1, 0);
        }
        // Before layout itemHeight is 0, so this is 0. layoutRows recomputes the offset from
        // currentPosition once it is known.
        scrollOffsetY = -itemHeight * currentPosition;
        requestLayout();
        invalidate();
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        scrollToPosition(position, false);
    }

    public void setHalfVisibleItemCount(int halfVisibleItemCount) {
        if (this.halfVisibleItemCount == halfVisibleItemCount) {
            return;
        }
        this.halfVisibleItemCount = halfVisibleItemCount;
        // If the view's size does not change, onSizeChanged will not re-run layoutRows; onDraw
        // catches the mismatch instead.
        requestLayout();
    }

    public int getVisibleItemCount() {
        return halfVisibleItemCount * 2 + 1;
    }

    /**
     * Moves the given position into the middle row, sliding there when animated and the wheel has
     * been laid out. The listener hears of it when the position changes.
     */
    public void scrollToPosition(int position, boolean animated) {
        if (dataList.isEmpty()) {
            return;
        }
        position = Math.max(0, Math.min(position, dataList.size() - 1));
        // Before layout there is no row height to animate over, so the wheel jumps instead.
        if (animated && itemHeight > 0) {
            scroller.abortAnimation();
            removeCallbacks(scrollRunnable);
            // Scrolls from the current offset to the target. With itemHeight 100, offset -200 and
            // position 5, the change is -300. The selection happens in onScrollFinished once the
            // slide ends.
            scroller.startScroll(0, scrollOffsetY, 0, -itemHeight * position - scrollOffsetY);
            post(scrollRunnable);
            return;
        }
        // Cancels any running slide, so it cannot overwrite the jump.
        scroller.abortAnimation();
        removeCallbacks(scrollRunnable);
        scrollOffsetY = -itemHeight * position;
        invalidate();
        selectPosition(position);
    }

    private void selectPosition(int position) {
        // Repeated selections of the same row are not reported again.
        if (currentPosition == position) {
            return;
        }
        currentPosition = position;
        if (wheelChangeListener != null) {
            wheelChangeListener.onWheelSelected(dataList.get(position).data, position);
        }
    }

    private void onScrollFinished() {
        if (itemHeight == 0 || dataList.isEmpty()) {
            return;
        }
        // Rounds to the nearest row. With itemHeight 100, an offset of -240 gives 2 and -250 gives
        // 3.
        int position = Math.round(-scrollOffsetY / (float) itemHeight);
        // A drag can leave the offset beyond either end of the list.
        position = Math.max(0, Math.min(position, dataList.size() - 1));
        scrollOffsetY = -itemHeight * position;
        invalidate();
        selectPosition(position);
    }

    private void computeTextSize() {
        textMaxWidth = 0;
        // Measured at the selected size because that is the largest a row's text is drawn.
        paint.setTextSize(selectedTextSize);
        for (Item<T> item : dataList) {
            textMaxWidth = Math.max(textMaxWidth, (int) paint.measureText(item.toString()));
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // From the font's top to its bottom, so this covers any glyph.
        textMaxHeight = (int) (metrics.bottom - metrics.top);
    }

    /**
     * EXACTLY takes the given size, AT_MOST caps the wanted size, and UNSPECIFIED takes the wanted
     * size.
     */
    private int measureSize(int spec, int size) {
        int mode = MeasureSpec.getMode(spec);
        int specSize = MeasureSpec.getSize(spec);
        if (mode == MeasureSpec.EXACTLY) {
            return specSize;
        }
        if (mode == MeasureSpec.AT_MOST) {
            return Math.min(specSize, size);
        }
        return size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Covers a first measure before any setDataList call.
        if (textMaxHeight == 0) {
            computeTextSize();
        }
        int width = textMaxWidth + itemWidthSpace + getPaddingLeft() + getPaddingRight();
        // For example, 27-pixel text and 48 pixels of spacing over 5 visible rows give 375 pixels
        // plus padding.
        int height = (textMaxHeight + itemHeightSpace) * getVisibleItemCount()
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(measureSize(widthMeasureSpec, width), measureSize(heightMeasureSpec, height));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutRows();
    }

    private void layoutRows() {
        drawnRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        // Integer division; for example, 380 / 5 gives 76, and the pixels left over stay below the
        // last row.
        itemHeight = drawnRect.height() / getVisibleItemCount();
        paint.setTextSize(selectedTextSize);
        // Ascent is negative, so this centers the text vertically in the row. With itemHeight 76,
        // ascent -19 and descent 5, the baseline is (76 + 14) / 2 = 45 below the top.
        firstItemDrawY = drawnRect.top + (int) ((itemHeight - (paint.ascent() + paint.descent())) / 2);
        centerItemDrawY = firstItemDrawY + itemHeight * halfVisibleItemCount;
        // Re-aligns the offset to the current position at the new row height.
        scrollOffsetY = -itemHeight * currentPosition;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemHeight == 0 || dataList.isEmpty()) {
            return;
        }
        // Detects a changed halfVisibleItemCount that was never followed by a size change, and
        // recomputes the rows.
        if (centerItemDrawY != firstItemDrawY + itemHeight * halfVisibleItemCount) {
            layoutRows();
        }
        // The list index nearest the middle row at this offset.
        int middle = Math.round(-scrollOffsetY / (float) itemHeight);
        // One extra row at each end is drawn so rows slide in rather than pop in.
        for (int pos = middle - halfVisibleItemCount - 1; pos <= middle + halfVisibleItemCount + 1; pos++) {
            if (pos < 0 || pos > dataList.size() - 1) {
                continue;
            }
            // When the offset is -itemHeight × currentPosition, that position's baseline equals
            // centerItemDrawY.
            int drawY = firstItemDrawY + (pos + halfVisibleItemCount) * itemHeight + scrollOffsetY;
            int distance = Math.abs(centerItemDrawY - drawY);
            float fromCenter = Math.min(1f, distance / (float) itemHeight);
            paint.setColor(colorInterpolator.interpolate(fromCenter));
            // Shrinks linearly from the selected size to the normal size. Half a row away, a 20/16
            // pair gives the size of 18.
            paint.setTextSize(selectedTextSize - fromCenter * (selectedTextSize - textSize));
            // Fades to transparent half+1 rows from the middle. With half 2 and itemHeight 100, a
            // row one step away gets 1 - 100/300 ≈ 0.67, or alpha 170.
            float edge = 1f - distance / (float) (itemHeight * (halfVisibleItemCount + 1));
            // Set after setColor, because setting the color also sets the paint's alpha.
            paint.setAlpha((int) (Math.max(0f, Math.min(1f, edge)) * 255));
            canvas.drawText(dataList.get(pos).toString(), drawnRect.centerX(), drawY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout, or with no items, there is nothing to scroll.
        if (dataList.isEmpty() || itemHeight == 0) {
            return super.onTouchEvent(event);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        // Every event is recorded, so the velocity covers the whole gesture.
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.abortAnimation();
                removeCallbacks(scrollRunnable);
                // A new touch stops any settling slide before its onScrollFinished runs.
                touchDownY = lastY = (int) event.getY();
                dragging = false;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int y = (int) event.getY();
                // Moves within the touch slop are ignored; once past it, dragging stays on for the
                // rest of the gesture.
                if (!dragging && Math.abs(y - touchDownY) < touchSlop) {
                    break;
                }
                dragging = true;
                // Not clamped, so a drag can pull past either end. The release snaps back into
                // range.
                scrollOffsetY += y - lastY;
                lastY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Offset that puts the last item in the middle; valid offsets run from minY to 0.
                int minY = -itemHeight * (dataList.size() - 1);
                if (!dragging && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap on a row above or below the middle brings that row to the middle.
                    performClick();
                    // Rows between the tap and the middle row. With itemHeight 100, half 2 and top
                    // 0, a tap at y 380 gives (380 - 200 - 50) / 100 = 1.3, which rounds to 1 row
                    // below, so the wheel moves to the next item.
                    int rows = Math.round((event.getY() - drawnRect.top - itemHeight * halfVisibleItemCount
                            - itemHeight / 2f) / itemHeight);
                    // Keeps a tap past either end of the list inside the range.
                    int target = Math.max(minY, Math.min(0, scrollOffsetY - rows * itemHeight));
                    scroller.startScroll(0, scrollOffsetY, 0, target - scrollOffsetY);
                } else {
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    int finalY;
                    if (Math.abs(velocity) > minimumVelocity) {
                        // The fling is bounded between the last item's offset and 0.
                        scroller.fling(0, scrollOffsetY, 0, velocity, 0, 0, minY, 0);
                        finalY = scroller.getFinalY();
                    } else {
                        finalY = scrollOffsetY;
                    }
                    // Settle on a whole row inside the list.
                    finalY = Math.round(finalY / (float) itemHeight) * itemHeight;
                    finalY = Math.max(minY, Math.min(0, finalY));
                    if (Math.abs(velocity) > minimumVelocity) {
                        // Moves the fling's end onto the row. A fling ending at -430 with
                        // 100-pixel rows stops at -400.
                        scroller.setFinalY(finalY);
                    } else {
                        // A slow release slides to the nearest row.
                        scroller.startScroll(0, scrollOffsetY, 0, finalY - scrollOffsetY);
                    }
                }
                // Drives whichever scroll was started; its end snaps and selects through
                // onScrollFinished.
                post(scrollRunnable);
                // Each gesture gets its own tracker, obtained again on the next event.
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        // Every event is consumed while the wheel has items and a row height.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops stepping the animation once the view is off the window.
        removeCallbacks(scrollRunnable);
    }
}
