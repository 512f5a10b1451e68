/*
 * Large horizontal row of type 1032, drawn by L_Big_1View. The constructor copies the display
 * fields from the bean at once. The click detail is built later through BoundItem, with a type-3
 * page action.
 */
package com.jaltalor.platform.dynamicpage.model.item;

import com.jaltalor.platform.dynamicpage.DynamicPageHelper;
import com.jaltalor.platform.dynamicpage.PageAction;
import com.jaltalor.platform.dynamicpage.model.BoundItem;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.http.bean.dynamicpage.ChipImageBean;
import com.jaltalor.platform.ui.base.adapter.MultiItem;
import com.jaltalor.platform.utils.CountFormatter;
import com.jaltalor.platform.utils.DensityUtils;

/**
 * 横向布局的item
 */
public class ChipDetailItem extends BoundItem<ChipImageBean> implements MultiItem {
    public String title;
    public String subtitle;
    public String link;

    public int sortOrder;
    public String durationText;
    public int trackCount;
    public String coverUrl;

    public ChipDetailItem(ChipImageBean data) {
        super(data);
        // A null bean leaves every field null or 0, and fillEntry likewise returns early.
        if (data == null) {
            return;
        }
        title = data.getTitle();
        subtitle = data.getDescription();
        link = data.getIconPath();
        // sortOrder takes the bean's age level.
        sortOrder = data.getAgeLevel();

        // The left-bottom title is parsed as a number, and CountFormatter then turns it into
        // display text.
        durationText = CountFormatter.formatCount(DensityUtils.parseLong(data.getLeftBottomTitle()));

        final String description = DensityUtils.toText(data.getRightBottomTitle()) + "集";
        data.getResolvedJumpType();
        // As read here, trackCount holds the bean's album type and coverUrl holds its xmTags
        // value.
        trackCount = data.getAlbumType();
        coverUrl = data.getXmTags();

    }

    @Override
    protected void fillEntry(ItemDetail entry, ChipImageBean data) {
        if (data == null) {
            return;
        }
        final PageAction.PageActionPayload payload = new PageAction.PageActionPayload();
        payload.setType(3);
        // The link is built from jump type, origin id and jump value; the jump value is also the
        // payload data, and the jump type its source.
        payload.setLink(DynamicPageHelper.buildLink(data.getJumpType(), data.getLinkOriginId(), data.getJumpValue()));
        payload.setName(data.getTitle());
        payload.setData(data.getJumpValue());
        payload.setExtra(null);
        payload.setSource(data.getJumpType());
        entry.setTarget(payload);

        DynamicPageHelper.fillDetail(entry, data.getTitle(), data.getJumpType(), data.getJumpValue(),
                data.getLinkSupplierId(), data.getLinkOriginId(), data.getSubjectType());
    }

    @Override
    public int getViewType() {
        return 1032;
    }
}
