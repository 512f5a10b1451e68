/*
 * Navigation entry bound to a ChannelTop.NavigationList. NavigationGroup fills its title and url,
 * and fillEntry turns the entry's link into a page action and detail fields.
 */
package com.jaltalor.platform.dynamicpage.model.navigation;

import com.jaltalor.platform.dynamicpage.DynamicPageHelper;
import com.jaltalor.platform.dynamicpage.PageAction;
import com.jaltalor.platform.dynamicpage.model.BoundItem;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.http.bean.dynamicpage.ChannelTop;

public class NavigationItem extends BoundItem<ChannelTop.NavigationList> {
    public String url;
    public String title;

    public NavigationItem(ChannelTop.NavigationList navigationList) {
        super(navigationList);
    }

    @Override
    protected void fillEntry(ItemDetail detail, ChannelTop.NavigationList navigationList) {
        // The link type is read once and used to build the link, as the action source and in
        // fillDetail; navigation actions use payload type 2, where card headers use 3.
        int linkType = navigationList.getLinkType();
        PageAction.PageActionPayload actionPayload = new PageAction.PageActionPayload();
        actionPayload.setType(2);
        // buildLink combines the type, origin id and value, and the same value also goes in as the
        // action data.
        actionPayload.setLink(DynamicPageHelper.buildLink(linkType, navigationList.getLinkOriginId(), navigationList.getValue()));
        actionPayload.setName(navigationList.getName());
        actionPayload.setData(navigationList.getValue());
        actionPayload.setExtra(null);
        actionPayload.setSource(linkType);
        detail.setTarget(actionPayload);
        DynamicPageHelper.fillDetail(detail, navigationList.getName(),
                linkType, navigationList.getValue(), navigationList.getLinkSupplierId(),
                navigationList.getLinkOriginId(), navigationList.getSubjectType());
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
