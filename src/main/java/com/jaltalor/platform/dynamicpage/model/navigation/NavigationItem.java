package com.jaltalor.platform.dynamicpage.model.navigation;

import com.jaltalor.platform.dynamicpage.DynamicPageHelper;
import com.jaltalor.platform.dynamicpage.PageActionPayload;
import com.jaltalor.platform.dynamicpage.model.BoundItem;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.http.bean.dynamicpage.ChannelTop;

/**
 * Wraps one navigation entry. The constructor leaves url and title unset; NavigationGroup fills
 * them in.
 */
public class NavigationItem extends BoundItem<ChannelTop.NavigationList> {
    public String url;
    public String title;

    public NavigationItem(ChannelTop.NavigationList navigationList) {
        super(navigationList);
    }

    @Override
    protected void fillEntry(ItemDetail detail, ChannelTop.NavigationList navigationList) {
        // The click target and the detail fields are both built from the same link fields, so the
        // payload and the detail stay in step.
        String linkType = navigationList.getLinkType();
        PageActionPayload actionPayload = new PageActionPayload();
        actionPayload.setActionType(2);
        actionPayload.setUrl(DynamicPageHelper.buildUrl(linkType, navigationList.getLinkUrl(), navigationList.getLinkData()));
        actionPayload.setTitle(navigationList.getTitle());
        actionPayload.setData(navigationList.getLinkData());
        actionPayload.setExtra(null);
        actionPayload.setLink(navigationList.getLinkType());
        detail.setTarget(actionPayload);
        DynamicPageHelper.fillDetail(detail, navigationList.getTitle(),
                navigationList.getLinkType(), navigationList.getLinkData(), navigationList.getLinkExtra(),
                navigationList.getLinkUrl(), navigationList.getLinkTag());
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
