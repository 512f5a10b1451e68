/*
 * Wheel of the days in one month, each shown as a two-digit number plus a day label. Until an
 * Integer entry is first reached, the list also holds a placeholder whose data is a String.
 * Reaching a real day drops the placeholder, rebuilds the list and re-centres on that day.
 * updateMaxDay resizes the list for a chosen year and month.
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

public class DayPicker extends WheelPicker<Object> {

    private boolean initialized = false;
    private int maxDay;
    /**
     * After construction this changes only in the wheel callback; selectDay and setSelectedDay
     * scroll without updating it.
     */
    private int selectedDay;
    private NumberFormat numberFormat;

    public DayPicker(Context context) {
        this(context, null);
    }

    public DayPicker(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public DayPicker(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMinimumIntegerDigits(2);
        Calendar calendar = Calendar.getInstance();
        maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Day 2 scrolls to position 1. That is the index populateDays gives the placeholder when
        // indexOf finds the day-2 item, so the wheel opens on the placeholder.
        selectedDay = 2;
        populateDays();
        selectDay(selectedDay, false);

        setOnWheelChangeListener((data, position) -> handleWheelChange(data, position));
    }

    private void handleWheelChange(Object data, int position) {
        if (!initialized && data instanceof Integer) {
            initialized = true;
            populateDays();
            selectDay((Integer) data, false);
            if (getDataList().size() <= getCurrentPosition()) {
                setCurrentPosition(getDataList().size() - 1);
            }
        }
        // The placeholder carries String data, so it never reaches selectedDay or the listener.
        if (!(data instanceof Integer)) {
            return;
        }
        selectedDay = (Integer) data;
        if (dayListener != null) {
            dayListener.onDaySelected((Integer) data);
        }
    }

    private void populateDays() {
        List days = new ArrayList<>();
        for (int i = 1; i <= maxDay; i++) {
            days.add(new Item(Integer.valueOf(i), numberFormat.format(i) +
                    getContext().getString(R.string.lbl_birthday_day)));
        }
        if (!initialized) {
            // Inserted before the entry that indexOf matches to selectedDay, which moves that day
            // and every later day one index on.
            days.add(days.indexOf(new Item(selectedDay)), new Item("请选择", "请选择"));
        }
        setDataList(days);
    }

    public int getSelectedDay() {
        return selectedDay;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInit(boolean initialized) {
        this.initialized = initialized;
        populateDays();
    }

    /**
     * Listener
     */
    private OnDaySelectedListener dayListener;

    public void setOnDaySelectedListener(OnDaySelectedListener listener) {
        this.dayListener = listener;
    }

    public interface OnDaySelectedListener {
        void onDaySelected(int selectedDay);
    }

    /**
     * Setters
     */

    public void setSelectedDay(int day) {
        selectDay(day, true);
    }

    public void updateMaxDay(int selectedYear, int selectedMonth) {
        Calendar mycal = Calendar.getInstance();
        // Calendar months are zero-based, so month 2 of 2024 becomes index 1 and gives 29 days.
        mycal.set(selectedYear, selectedMonth - 1, 1);
        int maxYear = mycal.getActualMaximum(Calendar.DAY_OF_MONTH);
        this.maxDay = maxYear;
        if (selectedDay > this.maxDay) {
            selectDay(this.maxDay, true);
        }
        populateDays();
    }

    public void selectDay(int day, boolean animated) {
        // Position day - 1 fits the list without the placeholder. While the placeholder is
        // present, days from its index on sit one index later.
        scrollToPosition(day - 1, animated);
    }
}
