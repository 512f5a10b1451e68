/*
 * Birthday picker popup. initContentView finds the DatePicker, limits its year picker to the 30
 * years before the current year plus the current year itself, and presets the current year and
 * month with day 1. Confirm rejects a date later than today with a toast. Otherwise it passes
 * datePicker.getDate() to OnBirthSelectListener and dismisses, while cancel only dismisses.
 */
package com.ximalaya.ting.kid.widget.popup;

import android.view.View;

import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.util.TimeUtils;
import com.ximalaya.ting.kid.widget.picker.date.DatePicker;
import com.ximalaya.ting.kid.widget.picker.date.YearPicker;
import com.miroria.pad.tingkid.R;

import java.util.Calendar;

/**
 * 选择生日的弹窗
 */
public class BirthdayPickerPopupWindow extends BasePopupWindow {

    /**
     * 选择生日的回调接口
     */
    public interface OnBirthSelectListener {
        /**
         * 当生日被选择时调用
         * @param birthday 生日的字符串格式
         */
        void onBirthSelect(String birthday);
    }

    private DatePicker datePicker;

    private OnBirthSelectListener birthSelectListener;

    public BirthdayPickerPopupWindow(BaseActivity context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_birthday_picker;
    }

    private int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    private int getDefaultDay() {
        return 1;
    }

    private int getCurrentMonth() {
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12. June is 5 + 1 = 6.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    /**
     * datePicker is found in initContentView, which the base constructor runs, so this can be
     * called right after construction.
     */
    public void setDate(int year, int month, int day) {
        datePicker.setInit(true);
        datePicker.setDate(year, month, day);
    }

    public void setOnBirthSelectListener(OnBirthSelectListener listener) {
        birthSelectListener = listener;
    }

    @Override
    protected void initContentView(View contentView) {
        datePicker = contentView.findViewById(R.id.date_picker);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A later month, or a later day of the current month, within the current year is
                // rejected. With a current month of 6, month 7 of this year shows the hint and keeps
                // the popup open. Later years are excluded by the year range.
                if(datePicker.getYear() == getCurrentYear() && (datePicker.getMonth() > getCurrentMonth()
                        || (datePicker.getMonth() == getCurrentMonth()
                        && datePicker.getDay() > Calendar.getInstance().get(Calendar.DAY_OF_MONTH)))) {
                    hostActivity.showToast(R.string.hint_select_correct_birthday);
                    return;
                }
                // Without a listener the chosen date is dropped, but the popup still dismisses.
                if (birthSelectListener != null) {
                    birthSelectListener.onBirthSelect(datePicker.getDate());
                }
                dismiss();
            }
        });

        YearPicker yearPicker = datePicker.findViewById(R.id.yearPicker_layout_date);
        int currentYear = TimeUtils.getCurrentYear();
        // Spans 31 years ending at the current year. With the later-date check in confirm, this
        // keeps every accepted birthday on or before today.
        yearPicker.setYearRange(currentYear - 30, currentYear);
        datePicker.setInit(true);
        // Opens on the first day of the current month, which always passes the later-date check.
        setDate(getCurrentYear(), getCurrentMonth(), getDefaultDay());
    }
}
