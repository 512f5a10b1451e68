/*
 * Builds a stack of horizontally scrolling single-choice rows, one row per inner list of strings,
 * inside the root layout, and reports each user pick to a callback. bindData stores the list,
 * clears the rows when a different list arrives, and then asks initMinorSelection to build them.
 * initMinorSelection creates one RadioGroup per inner list, with group ids counting up from 1000,
 * and then adds a grey divider. Within a row, each button's id is its index in that row. The one
 * shared listener turns the group id and button id back into list indexes, so the stored
 * albumTypes must match the rows on screen.
 */
package com.jaltalor.platform.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jaltalor.platform.dynamicpage.R;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.base.adapter.view.BaseView;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.JaltalorLog;

import java.util.List;

/**
 * 专辑分类
 */

public class SelectSubjectAlbumTypeView extends BaseView implements ItemBindable<List<List<String>>>{
    private LinearLayout rootLayout;
    private List<List<String>> albumTypes;
    private SelectCallback selectCallback;
    /**
     * One listener is shared by every row. It resolves both the row and the entry from albumTypes,
     * so that field must still hold the list the rows were built from.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            JaltalorLog.verbose("SelectAlbumTAG", "onCheckedChanged() groupId = " + group.getId() + "   checkedId = " + checkedId);
            if (selectCallback != null) {
                // Group ids start at 1000 (see initMinorSelection), so id 1001 maps to albumTypes
                // index 1.
                int groupId = group.getId() - 1000;
                List<String> group1 = albumTypes.get(groupId);
                // checkedId works as an index into the row's list because addRadioGroup numbers
                // each row's buttons 0, 1, 2, … in list order.
                String selectionTag = group1.get(checkedId);
                // The first entry of each row counts as "no filter" and is reported as a null tag.
                // For example, tapping the third button of the second row gives onSelect(1,
                // row.get(2)).
                selectCallback.onSelect(groupId, checkedId == 0 ? null : selectionTag);
            }
        }
    };

    public SelectSubjectAlbumTypeView(Context context) {
        super(context);
    }

    /**
     * 填充二/三级菜单
     * @param albumTypes 二三级菜单数据
     */
    private void initMinorSelection(List<List<String>> albumTypes){

        JaltalorLog.verbose("SelectAlbumTAG", "initMinorSelection()");

        // The rows are built only once. Nothing is built while the root is not visible, when it
        // already has children, or when the list is empty. bindData clears the rows when it is
        // given a different list, so they are rebuilt for it.
        if(rootLayout.getVisibility()!=View.VISIBLE)
            return;
        if (rootLayout.getChildCount()>0)
            return;
        if(albumTypes.isEmpty())
            return;

        // Each row gets the next id. Three inner lists give groups 1000, 1001 and 1002, which the
        // listener maps back to indexes 0 to 2.
        int id = 1000;

        for(List<String> minorSectionData : albumTypes){
            addRadioGroup(minorSectionData,id);

            id++;
        }

        // A single 7dp light-grey divider follows the last row.
        View line = new View(getContext());//分隔线
        line.setBackgroundColor(0xffeeeeee);
        line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtils.dpToPx(7f)));
        rootLayout.addView(line);
    }

    /**
     * Adds one row for one inner list. The RadioGroup sits inside a HorizontalScrollView, so a row
     * wider than the screen scrolls instead of wrapping. groupId must be the 1000-based id the
     * listener subtracts from.
     */
    private void addRadioGroup(List<String> types, int groupId){
        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)); // 总是横向滚动
        rootLayout.addView(scrollView);

        RadioGroup radioGroup = new RadioGroup(getContext());
        radioGroup.setPadding(DensityUtils.dpToPx(20f), DensityUtils.dpToPx(5f), DensityUtils.dpToPx(20f), DensityUtils.dpToPx(5f));
        radioGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        radioGroup.setId(groupId);
        scrollView.addView(radioGroup);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        int id = 0;
        // One LayoutParams object is reused for every button in the row, giving each a 5dp right
        // margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = DensityUtils.dpToPx(5f);
        for(String value : types){
            RadioButton radioButton = (RadioButton)inflater.inflate(R.layout.jaltalor_item_rb_select_subject_album_type,null);
            radioButton.setText(value);
            // Button ids repeat across rows (each row starts at 0). This is harmless because
            // checks and callbacks are always resolved within one group.
            radioButton.setId(id);
            radioButton.setLayoutParams(layoutParams);
            radioGroup.addView(radioButton);

            id++;
        }

        // The first button is checked before the listener is attached, so this default selection
        // never reaches selectCallback.
        radioGroup.check(0);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    protected void findViews() {
        // rootLayout must be set here before bindData runs, since both bindData and
        // initMinorSelection dereference it.
        rootLayout = findViewById(R.id.layout_album_type_view_root);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jaltalor_view_subject_album_type;
    }

    @Override
    protected void setupViews() {
    }

    @Override
    protected void loadData() {
    }

    /**
     * dataType is not read. Rows are cleared only when a list was bound before and the new one
     * differs by equals(); an equal list keeps the existing rows and selections. If the root is
     * hidden during this call, no rows are built until bindData is called again.
     */
    @Override
    public void bindData(int dataType, List<List<String>> albumTypes) {
        if (this.albumTypes != null && !this.albumTypes.equals(albumTypes))
            rootLayout.removeAllViews();
        this.albumTypes = albumTypes;
        initMinorSelection(albumTypes);
    }

    public void setSelectCallback(SelectCallback selectCallback) {
        this.selectCallback = selectCallback;
    }

    /**
     * type is the 0-based row index; tag is the chosen string, or null when the row's first entry
     * is picked.
     */
    public interface SelectCallback{
        void onSelect(int type, String tag);
    }
}
