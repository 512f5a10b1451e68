package com.jaltalor.platform.dynamicpage.model.navigation;

import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.http.bean.dynamicpage.ChannelTop;
import com.jaltalor.platform.ui.base.adapter.MultiItem;

import java.util.ArrayList;
import java.util.List;

public class NavigationGroup extends DynamicItem implements MultiItem {
    public List<NavigationItem> items;

    /**
     * Copies the name and image path, as title and url, onto each item in list order. An empty list gives an empty group; a
     * null list throws at size().
     */
    public NavigationGroup(List<ChannelTop.NavigationList> navigationLists) {
        items = new ArrayList<>(navigationLists.size());
        for (ChannelTop.NavigationList navigationList : navigationLists) {
            NavigationItem ni = new NavigationItem(navigationList);
            ni.title = navigationList.getName();
            ni.url = navigationList.getImgPath();
            items.add(ni);
        }
    }

    @Override
    public int getViewType() {
        return 772;
    }
}
