/*
 * Wheel of the twelve months, each shown as a two-digit number plus a month label. A placeholder
 * with String data sits in the list until an Integer entry is first reached. The list is then
 * rebuilt without it, and the month listener is told of each month reached.
 */
package com.ximalaya.ting.kid.widget.picker.date;

import android.content.Context;
import android.util.AttributeSet;

import com.ximalaya.ting.kid.widget.picker.WheelPicker;
import com.miroria.pad.tingkid.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthPicker extends WheelPicker<Object> {

    private boolean initialized = false;
    /**
     * Set only by the constructor and the wheel callback, not by selectMonth.
     */
    private int selectedMonth;
    private NumberFormat numberFormat;

    public MonthPicker(Context context) {
        this(context, null);
    }

    public MonthPicker(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MonthPicker(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumIntegerDigits(2);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Month 2 maps to position 1, where populateMonths puts the placeholder when indexOf
        // matches the month-2 item, so the wheel opens on the placeholder.
        selectedMonth = 2;
        populateMonths();
        selectMonth(selectedMonth, false);

        setOnWheelChangeListener((data, position) -> handleWheelChange(data, position));
    }

    private void handleWheelChange(Object data, int position) {
        if (!initialized && data instanceof Integer) {
            initialized = true;
            populateMonths();
            selectMonth((Integer) data, false);
            // Dropping the placeholder shortens the list by one, so a position past the end is
            // clamped to the last month.
            if (getDataList().size() <= getCurrentPosition()) {
                setCurrentPosition(getDataList().size() - 1);
            }
        }
        if (!(data instanceof Integer)) {
            return;
        }
        selectedMonth = (Integer) data;
        if (monthListener != null) {
            monthListener.onMonthSelected((Integer) data);
        }
    }

    public int getSelectedMonth() {
        return selectedMonth;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Only rebuilds the list. Passing false restores the placeholder at the selected month without
     * scrolling.
     */
    public void setInit(boolean initialized) {
        this.initialized = initialized;
        populateMonths();
    }

    /**
     * Listener
     */
    private OnMonthSelectedListener monthListener;

    public void setOnMonthSelectedListener(OnMonthSelectedListener listener) {
        this.monthListener = listener;
    }

    public interface OnMonthSelectedListener {
        void onMonthSelected(int selectedMonth);
    }

    /**
     * Setters
     */

    public void setSelectedMonth(int month) {
        selectMonth(month, true);
    }

    public void selectMonth(int month, boolean animated) {
        // Month m sits at position m - 1 only once the placeholder is gone.
        scrollToPosition(month - 1, animated);
    }

    public void populateMonths() {
        List months = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            months.add(new Item(Integer.valueOf(i), numberFormat.format(i) +
                    getContext().getString(R.string.lbl_birthday_month)));
        }
        if (!initialized) {
            months.add(months.indexOf(new Item(selectedMonth)), new Item("请选择", "请选择"));
        }
        setDataList(months);
    }
}
