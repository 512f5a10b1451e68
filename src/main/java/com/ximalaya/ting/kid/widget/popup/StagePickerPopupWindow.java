/*
 * Lets the user pick an age group from a wheel. setAgeGroups fills the wheel, and
 * setSelectedAgeGroup moves it to the matching item. showAtBottom reapplies the last selection so
 * the wheel reopens on it. Confirm reads the data at the current position, stores it and reports
 * it before dismissing.
 */
package com.ximalaya.ting.kid.widget.popup;

import android.view.View;

import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.fragmentui.BaseActivity;
import com.ximalaya.ting.kid.widget.picker.WheelPicker;
import com.miroria.pad.tingkid.R;

import java.util.ArrayList;
import java.util.List;

public class StagePickerPopupWindow extends BasePopupWindow {

    private WheelPicker<AgeGroup> stagePicker;

    private OnStageSelectListener stageSelectListener;

    private AgeGroup selectedAgeGroup;

    public StagePickerPopupWindow(BaseActivity activity) {
        super(activity);
    }

    public void setSelectedAgeGroup(AgeGroup ageGroup) {
        selectedAgeGroup = ageGroup;
        // With no data or no selection, only the field is kept, and showAtBottom applies it later.
        List<WheelPicker.Item<AgeGroup>> ageGroups = stagePicker.getDataList();
        if (ageGroups == null || selectedAgeGroup == null) {
            return;
        }
        // Matching uses a freshly built item, so it depends on Item equality; an unmatched group
        // falls back to the first row.
        int index = ageGroups.indexOf(new WheelPicker.Item<>(ageGroup, ageGroup.name));
        stagePicker.setCurrentPosition(index == -1 ? 0 : index);
    }

    public void setAgeGroups(List<AgeGroup> ageGroups) {
        List<WheelPicker.Item<AgeGroup>> data = new ArrayList<>();
        if (ageGroups != null) {
            for (AgeGroup ageGroup : ageGroups) {
                data.add(new WheelPicker.Item<>(ageGroup, ageGroup.name));
            }
        }
        stagePicker.setDataList(data);
    }

    public void setStageSelectListener(OnStageSelectListener listener) {
        stageSelectListener = listener;
    }

    @Override
    protected void initContentView(View contentView) {
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(view -> dismiss());

        contentView.findViewById(R.id.btn_confirm).setOnClickListener(view -> {
            // An empty list or no listener reports nothing and leaves selectedAgeGroup unchanged,
            // yet the popup still closes.
            if (stageSelectListener != null && !stagePicker.getDataList().isEmpty()) {
                AgeGroup ageGroup = stagePicker.getDataList().get(stagePicker.getCurrentPosition()).data;
                selectedAgeGroup = ageGroup;
                stageSelectListener.onStageSelect(ageGroup);
            }
            dismiss();
        });

        stagePicker = contentView.findViewById(R.id.wheel_picker);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.popup_stage_picker;
    }

    @Override
    public void showAtBottom() {
        if (selectedAgeGroup != null) {
            setSelectedAgeGroup(selectedAgeGroup);
        }
        super.showAtBottom();
    }

    public interface OnStageSelectListener {

        void onStageSelect(AgeGroup ageGroup);
    }
}
