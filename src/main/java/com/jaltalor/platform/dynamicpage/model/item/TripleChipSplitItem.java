/*
 * Holds the same three chips as TripleChipItem but reports type 1029, so the adapter draws them
 * with W_1_2View.
 */
package com.jaltalor.platform.dynamicpage.model.item;

import com.jaltalor.platform.http.bean.dynamicpage.ChipImageBean;

public class TripleChipSplitItem extends TripleChipItem {
    public TripleChipSplitItem(ChipImageBean first, ChipImageBean second, ChipImageBean third) {
        super(first, second, third);
    }

    @Override
    public int getViewType() {
        return 1029;
    }
}
