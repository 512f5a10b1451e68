/*
 * Shows children in a horizontally scrolling row inside one LinearLayout that setData builds, with
 * a trailing add item when there are fewer than five children. Tapping an avatar posts
 * scrollToIndex, which moves the tapped item toward the centre, turns on the watermark for that
 * avatar only and notifies the OnChildPickListener of a changed selection. tryUpdateChildren lets
 * setData rebind the existing items instead of rebuilding when the list is unchanged.
 */
package com.ximalaya.ting.kid.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ximalaya.ting.kid.baseutils.ContextUtils;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.listener.GuardedClickListener;
import com.ximalaya.ting.kid.util.AvatarPicker;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class ChildSelectView extends android.widget.HorizontalScrollView {

    /**
     * onChildPick receives the Child of a newly tapped item; onAddClick fires when the add item's
     * avatar is clicked.
     */
    public interface OnChildPickListener {

        void onChildPick(Child child);

        void onAddClick();
    }

    /**
     * Holds the last accepted list; it is cleared and refilled, never replaced.
     */
    private List<Child> children = new ArrayList<>();

    /**
     * Starts at 0 and is reset to -1 on every rebuild.
     */
    private int selectedIndex;

    private OnChildPickListener listener;

    private View.OnClickListener childClickListener = new GuardedClickListener() {
        @Override
        protected void onClickFallback(View v) {
            int index = (int) v.getTag(R.id.glideIndexTag);
            selectIndexDelayed(index, true);
        }
    };
    private View.OnClickListener addClickListener = new GuardedClickListener() {
        @Override
        protected void onClickFallback(View v) {
            if (listener != null) {
                listener.onAddClick();
            }
        }
    };

    public ChildSelectView(Context context) {
        this(context, null);
    }

    public ChildSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChildSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns true when a rebuild is needed. Items in the container without the add tag are
     * counted against the new list size. The views are rebound in place only when both the sizes
     * and the elements match.
     */
    private boolean tryUpdateChildren(List<Child> newData) {
        // getChildCount counts this scroll view's own children, so 0 means no container has been
        // built yet.
        if (children == null || newData == null || getChildCount() == 0) {
            return true;
        }

        ViewGroup container = (ViewGroup) getChildAt(0);
        int avilibleViewCount = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup child = (ViewGroup) container.getChildAt(i);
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
            bindChildView(i, newData.get(i), (ViewGroup) container.getChildAt(i));
        }
        children.clear();
        children.addAll(newData);
        return false;
    }

    private void measureItem(ViewGroup v) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) {
            lp = getLayoutParams();
            v.setLayoutParams(lp);
        }
        // Items are measured at bind time: a positive layout size is measured EXACTLY and anything
        // else AT_MOST, using this view's params if the item has none.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width,
                lp.width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height,
                lp.height > 0 ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        v.measure(widthMeasureSpec, heightMeasureSpec);
    }

    private void selectIndexDelayed(int index, boolean get) {
        post(new Runnable() {
            @Override
            public void run() {
                scrollToIndex(index, get);
            }
        });
    }

    private void scrollToIndex(int index, boolean get) {
        ViewGroup container = (ViewGroup) getChildAt(0);
        if (container != null) {
            View child = container.getChildAt(index);
            // The view scrolls to the item's own scrollX and then by the gap between centres. For
            // a 400 px view and a 100 px item at x 500 with scrollX 0, the centre is 550, so it
            // scrolls by 350.
            scrollTo(child.getScrollX(), 0);
            int childCenterX = (int) (child.getX() + (child.getMeasuredWidth() * 1.0f) / 2);
            int containerCenterX = getMeasuredWidth() / 2;
            // Items centred left of the middle are not moved further, and HorizontalScrollView
            // clamps the scroll to its range, so items near the end stop short of the centre.
            if (childCenterX > containerCenterX) {
                scrollBy(childCenterX - containerCenterX, 0);
            }
            for (int i = 0, count = container.getChildCount(); i < count; i++) {
                View item = container.getChildAt(i);
                // The add item is skipped; its watermark was switched off when it was bound.
                if (!"child_picker_add_view".equals(item.getTag())) {
                    ((WatermarkImageView)item.findViewById(R.id.img_avatar)).setWatermarkEnabled(i == index);
                }
            }
        }
        invalidate();
        // A repeat tap on the selected item does not notify the listener. index must be a real
        // child, because children.get(index) is read.
        if (index != selectedIndex && get) {
            Child child = children.get(index);
            if (listener != null) {
                listener.onChildPick(child);
            }
        }
        // Either way, selectedIndex ends equal to index.
        if (selectedIndex == -1 || selectedIndex != index) {
            selectedIndex = index;
        }
    }

    /**
     * The add item shows the add_child label and icon and sends avatar clicks to addClickListener.
     */
    private void bindAddView(ViewGroup addItemView) {
        TextView tv = addItemView.findViewById(R.id.txt_name);
        WatermarkImageView iv = addItemView.findViewById(R.id.img_avatar);
        iv.setWatermarkEnabled(false);
        tv.setText(R.string.add_child);
        iv.setOnClickListener(addClickListener);
        iv.setImageResource(R.drawable.ic_add_child);
        measureItem(addItemView);
    }

    private void bindChildView(int index, Child child, ViewGroup v) {
        TextView tv = v.findViewById(R.id.txt_name);
        ImageView iv = v.findViewById(R.id.img_avatar);
        tv.setText(child.getName());
        iv.setOnClickListener(childClickListener);
        // The index tag maps a clicked avatar back to its position. A non-empty avatar URL loads
        // with an AvatarPicker image as placeholder and error image.
        iv.setTag(R.id.glideIndexTag, Integer.valueOf(index));
        if (!TextUtils.isEmpty(child.getAvatar())) {
            int res = AvatarPicker.pickAvatar();
            GlideImageLoader.GlideBuild glide = GlideImageLoader.forContext(ContextUtils.getContext(iv));
            glide.setUrl(child.getAvatar());
            glide.placeholder(res);
            glide.error(res);
            glide.into(iv);
        } else {
            iv.setImageResource(AvatarPicker.pickAvatar());
        }
        measureItem(v);
    }

    public void setData(List<Child> data) {
        // A null list is ignored and the current items stay.
        if (data == null) {
            return;
        }

        if (!tryUpdateChildren(data)) {
            return;
        }

        removeAllViews();
        // Reset to -1 so that the first tap, even on index 0, counts as a change.
        selectedIndex = -1;

        children.clear();
        children.addAll(data);

        LinearLayout container = new LinearLayout(getContext());
        container.setLayoutParams(new LinearLayout.LayoutParams(Integer.MIN_VALUE, Integer.MIN_VALUE));
        container.setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0, size = children.size(); i < size; i++) {
            Child child = children.get(i);
            View v = inflater.inflate(R.layout.item_child_select_view, null);
            bindChildView(i, child, (ViewGroup) v);
            container.addView(v);
        }
        // The add item is appended for zero to four children, so an empty list shows only the add
        // item.
        if (children.size() < 5) {
            View addItemView = inflater.inflate(R.layout.item_child_select_view, null);
            bindAddView((ViewGroup) addItemView);
            addItemView.setTag("child_picker_add_view");
            container.addView(addItemView);
        }
        addView(container);
        requestLayout();
    }

    public void setOnChildPickListener(OnChildPickListener l) {
        this.listener = l;
    }

}
