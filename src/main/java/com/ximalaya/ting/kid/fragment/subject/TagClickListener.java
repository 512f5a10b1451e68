/*
 * Opens a picker dialog when a tag label is tapped. The dialog lists a leading "全部" entry followed
 * by the tag's values, preselects the fragment's stored choice for this tag index, and passes the
 * pick to StageSelectListener.
 */
package com.ximalaya.ting.kid.fragment.subject;

import android.view.View;
import android.widget.TextView;

import com.jaltalor.platform.http.bean.subject.TextbookCategory;
import com.ximalaya.ting.kid.widget.dialog.TextbookTagPickerDialog;

import java.util.ArrayList;
import java.util.List;

class TagClickListener implements View.OnClickListener {

    final TextbookAlbumFragment fragment;
    final TextbookCategory.TagList tag;
    final int index;
    final TextView textView;

    TagClickListener(TextbookAlbumFragment fragment, TextbookCategory.TagList tag, int index, TextView textView) {
        this.fragment = fragment;
        this.tag = tag;
        this.index = index;
        this.textView = textView;
    }

    @Override
    public void onClick(View v) {
        TextbookTagPickerDialog dialog = new TextbookTagPickerDialog();
        List<String> valueList = new ArrayList<>();
        // This must stay identical to the string StageSelectListener compares against, or choosing
        // it would store the literal text instead of clearing the tag.
        valueList.add("全部");
        String[] values = tag.getValue();
        for (String valueTmp : values) {
            valueList.add(valueTmp);
        }
        dialog.setItems(valueList);

        // This is null when the tag index was never chosen or was cleared with the "全部" entry.
        String value = fragment.selectedTags.get(index);
        dialog.setSelectedValue(value);

        // textView 的 click 监听改变的是子 tab 的 UI 变化
        dialog.setOnStageSelectListener(new StageSelectListener(this));

        dialog.show(fragment.getFragmentManager(), "stage_picker");
    }
}
