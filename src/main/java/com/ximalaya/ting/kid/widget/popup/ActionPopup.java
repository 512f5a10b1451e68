/*
 * Builds a bottom menu with one row inflated per entry of a string array, placed in a container of
 * the popup layout. getLayoutRes names the layout and initContentView fills it. Each row click
 * closes the popup and then reports the row's index to the listener; the cancel button only closes
 * it.
 */
package com.ximalaya.ting.kid.widget.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.miroria.pad.tingkid.R;

/**
 * Bottom action menu. One row per entry of the action_popup_items array; a click on a row closes
 * the menu and reports the row's index.
 */
public class ActionPopup extends BasePopupWindow {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * May be null, or set after the rows are built. It is read at click time, so a later
     * setListener still takes effect.
     */
    private OnItemClickListener listener;

    public ActionPopup(BaseActivity activity) {
        super(activity);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_action;
    }

    @Override
    protected void initContentView(View contentView) {
        ViewGroup container = contentView.findViewById(R.id.ll_action_items);
        String[] items = contentView.getResources().getStringArray(R.array.action_popup_items);
        LayoutInflater inflater = LayoutInflater.from(contentView.getContext());
        for (int i = 0; i < items.length; i++) {
            TextView itemView = (TextView) inflater.inflate(R.layout.item_action_popup, container, false);
            itemView.setText(items[i]);
            // A copy of the loop index for the click lambda to capture. Index 0 is the array's
            // first entry.
            final int position = i;
            itemView.setOnClickListener(v -> {
                // The menu is closed first, so it closes whether or not a listener is set.
                dismiss();
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
            container.addView(itemView);
        }
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismiss());
    }

    public void show() {
        showAtBottom();
    }
}
