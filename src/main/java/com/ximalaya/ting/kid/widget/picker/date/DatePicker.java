/*
 * Combines three wheel views from layout_date into one date picker that keeps no date of its own
 * and reads it from the wheels each time. A change of year or month first limits the day wheel to
 * that month's length through updateMaxDay. Every change on any wheel then goes through
 * notifyDateSelected, which reads all three wheels and passes them to the single listener. setDate
 * works in the same order: year, month, day range, then day.
 */
package com.ximalaya.ting.kid.widget.picker.date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.miroria.pad.tingkid.R;

import java.util.Locale;

/**
 * Year, month and day wheels side by side. The day wheel follows the length of the chosen month,
 * and every change on any wheel is reported as the whole date.
 */
public class DatePicker extends LinearLayout implements CurrentDate {

    /**
     * Assigned once in the constructor from the inflated layout. getYear, getMonth and getDay read
     * these wheels directly.
     */
    private YearPicker yearPicker;
    private MonthPicker monthPicker;
    private DayPicker dayPicker;

    /**
     * Null until set; notifyDateSelected skips the call while it is null.
     */
    private OnDateSelectedListener dateSelectedListener;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.layout_date, this);
        yearPicker = findViewById(R.id.yearPicker_layout_date);
        monthPicker = findViewById(R.id.monthPicker_layout_date);
        dayPicker = findViewById(R.id.dayPicker_layout_date);
        // The day range is updated before the listener is told, so the reported day is read after
        // the day wheel knows the new month's length, such as February in a leap year.
        yearPicker.setOnYearSelectedListener(year -> {
            dayPicker.updateMaxDay(year, getMonth());
            notifyDateSelected();
        });
        monthPicker.setOnMonthSelectedListener(month -> {
            dayPicker.updateMaxDay(getYear(), month);
            notifyDateSelected();
        });
        dayPicker.setOnDaySelectedListener(day -> notifyDateSelected());
    }

    private void notifyDateSelected() {
        if (dateSelectedListener != null) {
            dateSelectedListener.onDateSelected(getYear(), getMonth(), getDay());
        }
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.dateSelectedListener = listener;
    }

    /**
     * The chosen date as yyyy-MM-dd, e.g. 2017-06-22.
     */
    public String getDate() {
        // Month and day are zero-padded to two digits, so 2017, 6, 2 gives 2017-06-02.
        return String.format(Locale.getDefault(), "%d-%02d-%02d", getYear(), getMonth(), getDay());
    }

    /**
     * Month and day are 1-based.
     */
    public void setDate(int year, int month, int day) {
        yearPicker.setSelectedYear(year);
        monthPicker.setSelectedMonth(month);
        // The range is set for the target year and month before the day is chosen. A day such as
        // 29 in February 2020 is therefore selected against that month, not against the month
        // shown before.
        dayPicker.updateMaxDay(year, month);
        dayPicker.setSelectedDay(day);
    }

    /**
     * Sets whether all three wheels are past their "please choose" entry.
     */
    public void setInit(boolean initialized) {
        yearPicker.setInit(initialized);
        monthPicker.setInit(initialized);
        dayPicker.setInit(initialized);
    }

    public void setHalfVisibleItemCount(int count) {
        yearPicker.setHalfVisibleItemCount(count);
        monthPicker.setHalfVisibleItemCount(count);
        dayPicker.setHalfVisibleItemCount(count);
    }

    @Override
    public int getYear() {
        return yearPicker.getSelectedYear();
    }

    @Override
    public int getMonth() {
        return monthPicker.getSelectedMonth();
    }

    @Override
    public int getDay() {
        return dayPicker.getSelectedDay();
    }

    public YearPicker getYearPicker() {
        return yearPicker;
    }

    public MonthPicker getMonthPicker() {
        return monthPicker;
    }

    public DayPicker getDayPicker() {
        return dayPicker;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }
}
