/*
 * Shows a horizontally scrollable row of child avatars, three slots wide, and scrolls the selected
 * child into the middle slot. setData inflates one item per Child, plus an add item for one to
 * four children. Each item is measured as it is bound, because this group does not measure its
 * children in onMeasure. Drags are taken in onInterceptTouchEvent and handled in onTouchEvent; on
 * release the nearest slot is chosen, and a posted selectIndex animates the Scroller through
 * computeScroll, restyles the items and notifies the listener. selectedIndex is shared by
 * selection, setVip and selectChild, and -1 means nothing is selected.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewConfigurationCompat;

import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.util.AvatarPicker;
import com.miroria.pad.tingkid.R;

import java.util.List;

/**
 * 儿童选择器。
 */

public class ChildPickerView extends ViewGroup {

    /**
     * onChildPick receives the Child of a newly selected or re-tapped item; addAddChild is called
     * when the add item's avatar is clicked.
     */
    public interface OnChildPickListener {

        void onChildPick(Child child);

        void addAddChild();
    }

    private LayoutInflater inflater;

    /**
     * Slot count across the width: itemWidth is the width divided by this, so a 300 px view has
     * 100 px slots.
     */
    private int visibleCount = 3;

    private OnChildPickListener listener;

    private int touchSlop;

    private Scroller scroller;

    /**
     * Raw screen X positions: downX anchors the slop test, lastX is where the next drag delta is
     * measured from, and currentX is the latest move.
     */
    private float downX;
    private float lastX;
    private float currentX;

    private List<Child> children;

    private float itemWidth;

    private int maxScrollX;
    private int minScrollX;

    /**
     * -1 after a rebuild, so the next selection shows its indicator without hiding an old one.
     */
    private int selectedIndex = -1;

    private boolean vip;

    public ChildPickerView(Context context) {
        this(context, null);
    }

    public ChildPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
        inflater = LayoutInflater.from(context);
        // Being clickable makes the inherited onTouchEvent return true for ACTION_DOWN, so the
        // later move and up events keep arriving.
        setClickable(true);
    }

    /**
     * Keeps a snapped index on a real child so a drag never selects the add item; four children
     * and index 5 give 3. An empty list gives 0.
     */
    private int clampIndex(int index) {
        if (children == null || children.isEmpty()) {
            return 0;
        }
        return Math.min(index, children.size() - 1);
    }

    /**
     * Returns true when setData must rebuild: on the first call, for a null list, or when the
     * counts or any element (by equals) differ. Otherwise it rebinds the existing items in place
     * and returns false.
     */
    private boolean tryUpdateChildren(List<Child> newData) {
        if (children == null || newData == null || getChildCount() == 0) {
            return true;
        }

        int avilibleViewCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup child = (ViewGroup) getChildAt(i);
            if (!"child_picker_add_view".equals(child.getTag())) {
                avilibleViewCount++;
            }
        }

        if (children.size() != newData.size() || avilibleViewCount != newData.size()) {
            return true;
        }

        for (int i = 0; i < children.size(); i++) {
            if (!children.get(i).equals(newData.get(i))) {
                return true;
            }
        }

        for (int i = 0; i < avilibleViewCount; i++) {
            bindChildView(i, newData.get(i), (ViewGroup) getChildAt(i));
        }
        children = newData;

        return false;
    }

    private void measureItem(ViewGroup v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) {
            lp = getLayoutParams();
            v.setLayoutParams(lp);
        }
        // A positive layout size is measured EXACTLY and anything else AT_MOST. If the item has no
        // params, this view's own params are used.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width,
                lp.width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height,
                lp.height > 0 ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        v.measure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Posting defers selection until after the current click or touch dispatch.
     */
    private void scrollToIndex(int index, boolean getCallback) {
        post(new Runnable() {
            @Override
            public void run() {
                selectIndex(index, getCallback);
            }
        });
    }

    private void selectIndex(int index, boolean getCallback) {
        // Animates scrollX to index * itemWidth, which puts item index in the middle slot;
        // itemWidth 100 and index 2 scroll to 200. index must be a real child, because
        // children.get(index) is read.
        int dx = (int) (index * itemWidth - getScrollX());
        scroller.startScroll(getScrollX(), 0, dx, 0);
        for (int j = 0; j < getChildCount(); j++) {
            View child = getChildAt(j);
            Object tag = child.getTag();
            child.findViewById(R.id.img_head_portrait_bg).setVisibility(j == index ? View.INVISIBLE : View.VISIBLE);
            child.findViewById(R.id.img_avatar).setSelected(j == index);
            ((RoundCornerImageView)child.findViewById(R.id.img_avatar))
                    .setSelectedColor(vip ? ContextCompat.getColor(getContext(), R.color.orange_vip) : -1);
            child.findViewById(R.id.img_head_portrait_crown).setSelected(j == index && vip);
            child.findViewById(R.id.img_head_portrait_crown).setVisibility(j == index ? View.VISIBLE : View.INVISIBLE);
            // The add item is restyled in the loop too, but its img_head_portrait_bg always ends
            // up hidden.
            if ("child_picker_add_view".equals(tag)) {
                child.findViewById(R.id.img_head_portrait_bg).setVisibility(View.INVISIBLE);
            }
        }
        invalidate();
        // Re-selecting the current index notifies the listener only when getCallback is true, as
        // it is for avatar taps.
        if (index != selectedIndex || getCallback) {
            Child child = children.get(index);
            if (listener != null) {
                listener.onChildPick(child);
            }
        }
        // The indicator is each item's second child view; only the previous one is hidden before
        // the new one is shown.
        if (selectedIndex == -1) {
            showSelectedIndicator(index);
            selectedIndex = index;
        } else if (selectedIndex != index) {
            hideSelectedIndicator(selectedIndex);
            showSelectedIndicator(index);
            selectedIndex = index;
        }
    }

    private void showSelectedIndicator(int index) {
        ((ViewGroup) getChildAt(index)).getChildAt(1).setVisibility(VISIBLE);
    }

    private void hideSelectedIndicator(int index) {
        ((ViewGroup) getChildAt(index)).getChildAt(1).setVisibility(INVISIBLE);
    }

    private void bindAddView(ViewGroup addItemView) {
        TextView tv = addItemView.findViewById(R.id.txt_name);
        RoundCornerImageView iv = addItemView.findViewById(R.id.img_avatar);
        tv.setVisibility(View.INVISIBLE);
        iv.setOnClickListener(addClickListener);
        iv.setImageResource(R.drawable.ic_add_child_yellow);
        iv.setBorderDrawEnable(false);
        measureItem(addItemView);
    }

    private void bindChildView(int index, Child child, ViewGroup v) {
        TextView tv = v.findViewById(R.id.txt_name);
        ImageView iv = v.findViewById(R.id.img_avatar);
        tv.setText(child.getName());
        // The index tag lets childClickListener map a clicked avatar back to its position.
        iv.setTag(R.id.glideIndexTag, Integer.valueOf(index));
        iv.setOnClickListener(childClickListener);
        if (!TextUtils.isEmpty(child.getAvatar())) {
            int res = AvatarPicker.pickAvatar();
            GlideImageLoader.GlideBuild glide = GlideImageLoader.forView(iv);
            glide.setUrl(child.getAvatar());
            glide.placeholder(res);
            glide.error(res);
            glide.into(iv);
        } else {
            iv.setImageResource(AvatarPicker.pickAvatar());
        }
        measureItem(v);
    }

    private View.OnClickListener childClickListener = new GuardedClickListener(false) {
        @Override
        protected void onClickFallback(View v) {
            int index = (int) v.getTag(R.id.glideIndexTag);
            scrollToIndex(index, true);
        }
    };
    
    private View.OnClickListener addClickListener = new GuardedClickListener() {
        @Override
        protected void onClickFallback(View v) {
            if (listener != null) {
                listener.addAddChild();
            }
        }
    };

    /**
     * An unknown child or the current selection is ignored. No forced callback is requested, so
     * the listener fires only if the index still differs from selectedIndex when the posted
     * selection runs.
     */
    public void selectChild(Child child) {
        if (children == null) {
            return;
        }
        int position = children.indexOf(child);
        if (position != -1 && position != selectedIndex) {
            scrollToIndex(children.indexOf(child), false);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int x = scroller.getCurrX();
            scrollTo(x, scroller.getCurrY());
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = ev.getRawX();
                // Past the paging slop from the down point, the gesture is taken from the items
                // and the parent is told not to intercept, so dragging continues in onTouchEvent
                // from lastX.
                if (Math.abs(currentX - downX) > touchSlop) {
                    lastX = currentX;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                lastX = currentX;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() == 0) {
            return;
        }
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // Item i is centred in slot i + 1 and slot 0 stays empty, so at scrollX 0 the first
            // item sits in the middle; with 100 px slots, item 0 centres at 150.
            int left = (int) ((i + 1) * itemWidth + itemWidth / 2 - width / 2);
            int top = (getHeight() - height) / 2;
            child.layout(left, top, left + width, top + height);
        }
        minScrollX = 0;
        // With one child the add item is left out of the bound; otherwise the bound is the last
        // item's right edge plus one slot.
        if (children != null && children.size() == 1) {
            maxScrollX = (int) (getChildAt(0).getRight() + itemWidth);
        } else {
            maxScrollX = (int) (getChildAt(getChildCount() - 1).getRight() + itemWidth);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        itemWidth = w * 1.0f / visibleCount;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getRawX();
                float delta = lastX - currentX;
                // delta is lastX minus currentX, so moving the finger left scrolls right; a step
                // past either limit pins the scroll at that limit.
                if (getScrollX() + (int) delta < minScrollX) {
                    scrollTo(minScrollX, 0);
                    return true;
                }
                if ((getScrollX() + getWidth() + (int) (delta)) > maxScrollX) {
                    scrollTo(maxScrollX - getWidth(), 0);
                    return true;
                }
                scrollBy((int) delta, 0);
                lastX = currentX;
                break;
            case MotionEvent.ACTION_UP:
                // Rounds to the nearest slot: with itemWidth 100, a scrollX of 160 gives (160 +
                // 50) / 100 = 2.
                int index = (int) ((getScrollX() + (itemWidth / 2)) / itemWidth);
                if (children != null && !children.isEmpty()) {
                    scrollToIndex(clampIndex(index), false);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setData(List<Child> data) {
        if (!tryUpdateChildren(data)) {
            return;
        }
        selectedIndex = -1;
        children = data;
        removeAllViews();
        if (data == null) {
            return;
        }
        for (int i = 0, size = data.size(); i < size; i++) {
            Child child = data.get(i);
            View v = inflater.inflate(R.layout.item_child_picker, null);
            bindChildView(i, child, (ViewGroup) v);
            TextView tv = v.findViewById(R.id.txt_name);
            tv.setVisibility(View.INVISIBLE);
            addView(v);
        }

        // There is no add item for an empty list or for five or more children.
        if (children.size() >= 1 && children.size() < 5) {
            View addItemView = inflater.inflate(R.layout.item_child_picker, null);
            bindAddView((ViewGroup) addItemView);
            addItemView.setTag("child_picker_add_view");
            addView(addItemView);
        }

        requestLayout();
    }

    public void setOnChildPickListener(OnChildPickListener l) {
        this.listener = l;
    }

    /**
     * Only the crowns change, and only once something is selected; the VIP avatar colour is
     * applied at the next selection.
     */
    public void setVip(boolean vip) {
        this.vip = vip;
        for (int j = 0; j < getChildCount() && selectedIndex != -1; j++) {
            View child = getChildAt(j);
            child.findViewById(R.id.img_head_portrait_crown)
                    .setSelected(j == selectedIndex && this.vip);
            child.findViewById(R.id.img_head_portrait_crown)
                    .setVisibility(j == selectedIndex ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
