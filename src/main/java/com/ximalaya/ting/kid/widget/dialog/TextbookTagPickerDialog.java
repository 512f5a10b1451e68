/*
 * A wheel-picker dialog for choosing one string from a list. Callers set the items, an optional
 * preselected value and a listener before it is shown. onCreateView wraps each string as an Item
 * whose label and value are the same, loads them into the picker and scrolls to the preselected
 * one. The positive button passes the value at the picker's current position to the listener; the
 * negative button and outside taps only close the dialog.
 */
package com.ximalaya.ting.kid.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ximalaya.ting.kid.util.DensityUtil;
import com.ximalaya.ting.kid.widget.picker.WheelPicker;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class TextbookTagPickerDialog extends DialogFragment {

    private String selectedValue;
    private List<String> items;
    private OnStageSelectListener listener;
    private WheelPicker<String> picker;

    public void setSelectedValue(String stage) {
        this.selectedValue = stage;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setOnStageSelectListener(OnStageSelectListener listener) {
        this.listener = listener;
    }

    private void onNegativeClick(View view) {
        dismiss();
    }

    private void onPositiveClick(View view) {
        if (listener != null) {
            // The value is read and stored only when a listener exists, so selectedValue changes
            // only in that case.
            selectedValue = picker.getDataList().get(picker.getCurrentPosition()).value;
            listener.onStageSelect(selectedValue);
        }
        dismiss();
    }

    private void selectCurrentItem() {
        List<WheelPicker.Item<String>> dataList = picker.getDataList();
        if (dataList != null) {
            // The probe Item is built the same way as in populateItems, so a match depends on
            // Item's equality; for example, with items [A, B, C], "B" gives index 1, while "D" or
            // null gives -1 and falls back to 0.
            int index = dataList.indexOf(new WheelPicker.Item<>(selectedValue, selectedValue));
            if (index == -1) index = 0;
            picker.setCurrentPosition(index);
        }
    }

    private void populateItems() {
        List<WheelPicker.Item<String>> dataField = new ArrayList<>();
        // Null items give the picker an empty list.
        if (items != null) {
            for (String item : items) {
                dataField.add(new WheelPicker.Item<>(item, item));
            }
        }
        picker.setDataList(dataField);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);

        View view = inflater.inflate(R.layout.dialog_textbook_tag, container, false);
        view.findViewById(R.id.button_negative).setOnClickListener(this::onNegativeClick);
        view.findViewById(R.id.button_positive).setOnClickListener(this::onPositiveClick);
        picker = view.findViewById(R.id.wheel_picker);
        // Must come before selectCurrentItem, which searches the picker's loaded list.
        populateItems();
        selectCurrentItem();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume: 360dp wide in pixels, with the height wrapping the content.
        getDialog().getWindow().setLayout(DensityUtil.dpToPx(getContext(), 360f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface OnStageSelectListener{
        void onStageSelect(String grade);
    }
}
