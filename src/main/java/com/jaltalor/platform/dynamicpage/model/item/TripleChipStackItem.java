/*
 * Holds the same three chips as TripleChipItem but reports type 1028, so the adapter draws them
 * with W_2_1View.
 */
package com.jaltalor.platform.dynamicpage.model.item;

import com.jaltalor.platform.http.bean.dynamicpage.ChipImageBean;

public class TripleChipStackItem extends TripleChipItem {
    public TripleChipStackItem(ChipImageBean first, ChipImageBean second, ChipImageBean third) {
        super(first, second, third);
    }

    @Override
    public int getViewType() {
        return 1028;
    }
}
