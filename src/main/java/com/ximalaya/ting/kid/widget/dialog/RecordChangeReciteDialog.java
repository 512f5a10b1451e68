/*
 * Confirm/cancel dialog whose title fills a format string with one of three hint labels, chosen by
 * hintType. The hint type can be set before or after the view exists. setHintType stores it and
 * refreshes the title when it can, and bindViews refreshes again once the title view is found.
 * Each button only dispatches its click, BUTTON_POSITIVE or BUTTON_NEGATIVE; neither one
 * dismisses, and the dialog is non-cancelable.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ximalaya.ting.kid.fragmentui.BaseDialogFragment;
import com.miroria.pad.tingkid.R;

/**
 * 录制时修改朗读模式时显示的对话框
 */
public class RecordChangeReciteDialog extends BaseDialogFragment {

    private TextView titleView;
    /**
     * Expected to be 0, 1 or 2, and defaults to 0. Any other value leaves the title as it was.
     */
    private int hintType;

    private View.OnClickListener clickListener = (View v) -> onButtonClick(v);

    private void refreshTitle() {
        // Skips the update until the title view is bound and the fragment has a context, since
        // getString needs one.
        if (titleView == null || getContext() == null) {
            return;
        }
        switch (hintType) {
            case 0:
                // The hint label is the format argument. For example, hintType 1 puts
                // record_hint_only_head into change_recite_title.
                titleView.setText(String.format(getString(R.string.change_recite_title),
                        getString(R.string.record_no_hint)));
                break;
            case 1:
                titleView.setText(String.format(getString(R.string.change_recite_title),
                        getString(R.string.record_hint_only_head)));
                break;
            case 2:
                titleView.setText(String.format(getString(R.string.change_recite_title),
                        getString(R.string.record_hint_interleave)));
                break;
            default:
                break;
        }
    }

    private void bindViews(View view) {
        view.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
        view.findViewById(R.id.btn_confirm).setOnClickListener(clickListener);
        titleView = view.findViewById(R.id.tv_title);
        setCancelable(false);
        // Applies a hint type that was set before the view was created.
        refreshTitle();
    }

    /**
     * Neither branch dismisses, so closing the dialog is left to whoever handles the dispatched
     * click.
     */
    private void onButtonClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_confirm) {
            dispatchDialogClick(DialogInterface.BUTTON_POSITIVE);
        } else if (id == R.id.btn_cancel) {
            dispatchDialogClick(DialogInterface.BUTTON_NEGATIVE);
        }
    }

    public int getHintType() {
        return hintType;
    }

    /**
     * Can be called before display. The title updates now if the view exists, and otherwise later
     * in bindViews.
     */
    public void setHintType(int hintType) {
        this.hintType = hintType;
        refreshTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_record_change_recite, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
    }
}
