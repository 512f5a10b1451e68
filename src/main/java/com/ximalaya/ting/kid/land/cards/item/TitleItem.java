/*
 * Holds the section title CardListLoader inserts before the second card; its view type 1296 maps
 * to StudyPlanLandView in LandCardFactory.
 */
package com.ximalaya.ting.kid.land.cards.item;

import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.ui.base.adapter.MultiItem;

import java.util.List;

public class TitleItem extends DynamicItem implements MultiItem {
    public List items;
    public String title;

    public TitleItem(String title) {
        this.title = title;
    }

    @Override
    public int getViewType() {
        return 1296;
    }
}
