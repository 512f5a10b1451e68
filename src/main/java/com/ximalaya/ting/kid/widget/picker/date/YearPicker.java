/*
 * Wheel of years from minYear to maxYear inclusive, each shown with a year label. The range is
 * read from layout attributes or set by setYearRange. A placeholder with String data stays in the
 * list until an Integer entry is first reached. The list is then rebuilt without it and re-centred
 * on that year, and the year listener is told of each later real selection.
 */
package com.ximalaya.ting.kid.widget.picker.date;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.ximalaya.ting.kid.widget.picker.WheelPicker;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class YearPicker extends WheelPicker<Object> {

    private boolean initialized = false;
    private int minYear;
    private int maxYear;
    private int selectedYear;

    public YearPicker(Context context) {
        this(context, null);
    }

    public YearPicker(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public YearPicker(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        readAttributes(context, attributeSet);
        populateYears();
        selectYear(selectedYear, false);

        setOnWheelChangeListener((data, position) -> handleWheelChange(data, position));
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // With no attributes, minYear, maxYear and selectedYear stay 0, so the list holds only
        // year 0 until setYearRange.
        if (attrs == null) {
            return;
        }
        // Only constructors given attributes start on the current calendar year.
        selectedYear = Calendar.getInstance().get(Calendar.YEAR);
        TypedArray ta = context.obtainStyledAttributes(attrs, com.ximalaya.ting.kid.R.styleable.YearPicker);
        // These defaults apply when the layout leaves the attributes unset, giving a range of 1900
        // to 2100.
        minYear = ta.getInteger(1, 1900);
        maxYear = ta.getInteger(0, 2100);
        ta.recycle();
    }

    private void handleWheelChange(Object data, int position) {
        if (!initialized && data instanceof Integer) {
            initialized = true;
            populateYears();
            selectYear((Integer) data, false);
            if (getDataList().size() <= getCurrentPosition()) {
                // Removing the placeholder shortens the list, so a position past the end is
                // clamped to the last year.
                setCurrentPosition(getDataList().size() - 1);
            }
        }
        if (!(data instanceof Integer)) {
            return;
        }
        selectedYear = (Integer) data;
        if (yearListener != null) {
            yearListener.onYearSelected((Integer) data);
        }
    }

    private void populateYears() {
        List years = new ArrayList<>();
        for (int i = minYear; i <= maxYear; i++) {
            years.add(new Item(Integer.valueOf(i), String.valueOf(i) +
                    getContext().getString(R.string.lbl_birthday_year)));
        }
        if (!initialized) {
            // Inserted at the index indexOf finds for selectedYear. The constructor's selectYear
            // call then scrolls to that same index.
            years.add(years.indexOf(new Item(selectedYear)), new Item("请选择", "请选择"));
        }
        setDataList(years);
    }

    public int getSelectedYear() {
        return selectedYear;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInit(boolean initialized) {
        this.initialized = initialized;
        populateYears();
    }

    /**
     * Listener
     */
    private YearPicker.OnYearSelectedListener yearListener;

    public void setOnYearSelectedListener(YearPicker.OnYearSelectedListener listener) {
        this.yearListener = listener;
    }

    public interface OnYearSelectedListener {
        void onYearSelected(int selectedYear);
    }

    /**
     * Setters
     */

    public void setSelectedYear(int year) {
        selectYear(year, true);
    }

    public void selectYear(int year, boolean animated) {
        // Unlike the day and month wheels, this also stores the year, so setYearRange can reselect
        // it.
        this.selectedYear = year;
        // Years map by their offset from minYear: with minYear 1900, the year 2024 scrolls to
        // position 124.
        scrollToPosition(year - minYear, animated);
    }

    /**
     * Range
     */

    public void setYearRange(int startYear, int endYear) {
        this.minYear = startYear;
        this.maxYear = endYear;
        // The list is rebuilt before reselecting, so the offset uses the new minYear.
        populateYears();
        selectYear(selectedYear, false);
    }
}
