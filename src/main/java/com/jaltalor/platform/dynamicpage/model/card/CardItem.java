/*
 * Turns a CardBean into a card header item. The bean constructor copies the title, title icon path
 * and "more" title into public fields that header views read. fillEntry builds the click target
 * and the detail from the bean's "more" jump fields. The String constructor makes a header with
 * only a title and no bound bean.
 */
package com.jaltalor.platform.dynamicpage.model.card;

import com.jaltalor.platform.dynamicpage.DynamicPageHelper;
import com.jaltalor.platform.dynamicpage.PageAction;
import com.jaltalor.platform.dynamicpage.model.BoundItem;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.http.bean.dynamicpage.CardBean;
import com.jaltalor.platform.ui.base.adapter.MultiItem;

public class CardItem extends BoundItem<CardBean> implements MultiItem {

    /**
     * 标题
     */
    public String title;
    /**
     * 标题旁边图片
     */
    public String icon;
    /**
     * 标题右边文字
     */
    public String subtitle;

    public CardItem(CardBean cardBean) {
        super(cardBean);
        title = cardBean.getTitle();
        icon = cardBean.getTitleIconPath();
        subtitle = cardBean.getMoreTitle();
        cardBean.getMoreTitleIconPath();

    }

    @Override
    protected void fillEntry(ItemDetail detail, CardBean cardBean) {
        // A null bean leaves detail untouched, with no target set.
        if (cardBean == null)
            return;
        PageAction.PageActionPayload actionPayload = new PageAction.PageActionPayload();
        actionPayload.setType(3);
        // Link, data and source all come from the "more" jump fields, and card actions use payload
        // type 3.
        actionPayload.setLink(DynamicPageHelper.buildLink(cardBean.getMoreJumpType(), cardBean.getLinkOriginId(), cardBean.getMoreJumpValue()));
        actionPayload.setName(cardBean.getTitle());
        actionPayload.setData(cardBean.getMoreJumpValue());
        actionPayload.setExtra(null);
        actionPayload.setSource(cardBean.getMoreJumpType());
        detail.setTarget(actionPayload);
        DynamicPageHelper.fillDetail(detail, cardBean.getTitle(),
                cardBean.getMoreJumpType(), cardBean.getMoreJumpValue(), cardBean.getLinkSupplierId(), cardBean.getLinkOriginId(),
                cardBean.getSubjectType());

    }

    public CardItem(String title) {
        super(null);
        this.title = title;
        icon = "NullIcon";
    }

    @Override
    public int getViewType() {
        // Differs from the 772 of NavigationGroup and the 0 of NavigationItem, so an adapter keyed
        // on view type can tell these items apart.
        return 1537;
    }
}
