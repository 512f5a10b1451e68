/*
 * Row model for one l_big_1 batch: two CoverItems shown through view type 1288, which
 * LandCardFactory renders as L_Big_1LandView. Each CoverItem copies display fields out of its
 * ChipImageBean when built, and later builds its tap target in fillEntry.
 */
package com.ximalaya.ting.kid.land.cards.item;

import com.jaltalor.platform.dynamicpage.DynamicPageHelper;
import com.jaltalor.platform.dynamicpage.PageAction;
import com.jaltalor.platform.dynamicpage.model.BoundItem;
import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.dynamicpage.model.ItemDetail;
import com.jaltalor.platform.http.bean.dynamicpage.ChipImageBean;
import com.jaltalor.platform.ui.base.adapter.MultiItem;
import com.jaltalor.platform.utils.CountFormatter;
import com.jaltalor.platform.utils.DensityUtils;

public class ImagePairItem extends DynamicItem implements MultiItem {
    public final CoverItem leftItem;
    public final CoverItem rightItem;

    public static class CoverItem extends BoundItem<ChipImageBean> {
        public int contentType;
        public String imageUrl;
        public String link;
        public String playCount;
        public String subtitle;
        public String title;
        public int trackCount;

        public CoverItem(ChipImageBean bean) {
            super(bean);
            ChipImageBean chipImageBean = bean;
            // After null goes to the superclass, a null bean leaves every field at its default:
            // null strings and zero ints.
            if (chipImageBean == null) {
                return;
            }
            title = chipImageBean.getTitle();
            subtitle = chipImageBean.getDescription();
            imageUrl = chipImageBean.getIconPath();
            // The left-bottom title is parsed as a long and formatted for display as the play
            // count.
            playCount = CountFormatter.formatCount(DensityUtils.parseLong(chipImageBean.getLeftBottomTitle()));
            String episodeLabel = DensityUtils.parseInt(chipImageBean.getRightBottomTitle()) + "\u96c6";
            chipImageBean.getResolvedJumpType();
            // contentType takes getAgeLevel, trackCount takes getAlbumType and link takes
            // getXmTags.
            contentType = chipImageBean.getAgeLevel();
            trackCount = chipImageBean.getAlbumType();
            link = chipImageBean.getXmTags();
        }

        @Override
        protected void fillEntry(ItemDetail itemDetail, ChipImageBean bean) {
            PageAction.PageActionPayload pageActionPayload = new PageAction.PageActionPayload();
            pageActionPayload.setType(3);
            pageActionPayload.setLink(DynamicPageHelper.buildLink(bean.getJumpType(), bean.getLinkOriginId(), bean.getJumpValue()));
            pageActionPayload.setName(bean.getTitle());
            pageActionPayload.setData(bean.getJumpValue());
            pageActionPayload.setExtra(null);
            pageActionPayload.setSource(bean.getJumpType());
            itemDetail.setTarget(pageActionPayload);
            DynamicPageHelper.fillDetail(itemDetail, bean.getTitle(), bean.getJumpType(), bean.getJumpValue(), bean.getLinkSupplierId(), bean.getLinkOriginId(), bean.getSubjectType());
        }

        @Override
        public int getViewType() {
            return 1032;
        }
    }

    /**
     * Both covers are stored as given; CardListLoader wraps array slots 0 and 1.
     */
    public ImagePairItem(CoverItem chipImageItem, CoverItem chipImageItem2) {
        this.leftItem = chipImageItem;
        this.rightItem = chipImageItem2;
    }

    @Override
    public int getViewType() {
        return 1288;
    }
}
