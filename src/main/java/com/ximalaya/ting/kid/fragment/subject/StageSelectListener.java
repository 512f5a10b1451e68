/*
 * Takes the value picked in the textbook tag picker and hands it to the album fragment under the
 * clicked tag's index, then relabels that tag's text view.
 */
package com.ximalaya.ting.kid.fragment.subject;

import com.ximalaya.ting.kid.widget.dialog.TextbookTagPickerDialog;

class StageSelectListener implements TextbookTagPickerDialog.OnStageSelectListener {

    final TagClickListener tagClickListener;

    StageSelectListener(TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    @Override
    public void onStageSelect(String item) {
        // Picking the "全部" entry clears the tag: null is stored and the label reverts to the tag's
        // own name.
        boolean isAll = "全部".equals(item);

        tagClickListener.fragment.selectTag(tagClickListener.index, isAll ? null : item);

        // UI 更新
        if (isAll) {
            tagClickListener.textView.setText(tagClickListener.tag.getName());
        } else {
            tagClickListener.textView.setText(item);
        }
    }
}
