/*
 * Small labelled row of type 1030, drawn by L_Small_1View. It is built from one bean, whose title,
 * description, icon path and resolved jump type are copied at once. The badge and resource icon
 * come from ChipImageItem's static helpers. The click detail comes from BoundItem, with a type-3
 * action.
 */
package com.jaltalor.platform.dynamicpage.model.item;

import com.jaltalor.platform.dynamicpage.DynamicPageHelper;
import com.jaltalor.platform.dynamicpage.PageAction;
import com.jaltalor.platform.dynamicpage.model.BoundItem;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.http.bean.dynamicpage.ChipImageBean;
import com.jaltalor.platform.ui.base.adapter.MultiItem;

public class ChipLabelItem extends BoundItem<ChipImageBean> implements MultiItem {

    public String title;
    public String subtitle;
    public String link;

    public int labelType;//label图标的类型
    private int cachedIconRes = -1;//资源图标

    public ChipLabelItem(ChipImageBean data) {
        super(data);
        // The bean must be non-null: it is dereferenced without a check, both here and in
        // fillEntry.
        title = data.getTitle();
        subtitle = data.getDescription();
        link = data.getIconPath();

        labelType = data.getResolvedJumpType();
    }

    public int getIconRes() {
        // Cached after the first lookup; a result of -1, meaning no icon, is looked up again next
        // time.
        if (cachedIconRes != -1) return cachedIconRes;

        return cachedIconRes = ChipImageItem.resolveIconRes(data);
    }

    public int getLabelRes() {
        return ChipImageItem.labelResOfType(labelType);
    }

    @Override
    public int getViewType() {
        return 1030;
    }

    @Override
    protected void fillEntry(ItemDetail entry, ChipImageBean data) {
        final PageAction.PageActionPayload payload = new PageAction.PageActionPayload();
        payload.setType(3);
        payload.setLink(DynamicPageHelper.buildLink(data.getJumpType(), data.getLinkOriginId(), data.getJumpValue()));
        payload.setName(data.getTitle());
        payload.setData(data.getJumpValue());
        payload.setExtra(null);
        payload.setSource(data.getJumpType());
        entry.setTarget(payload);

        DynamicPageHelper.fillDetail(entry, data.getTitle(), data.getJumpType(), data.getJumpValue(),
                data.getLinkSupplierId(), data.getLinkOriginId(), data.getSubjectType());
    }
}
