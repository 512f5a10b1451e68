/*
 * Turns a channel's server cards and top banner data into the row models and header views of the
 * landscape channel page. buildCards walks the cards in server order. Before the second card it
 * can insert a section title and, for one channel tag, a picture-book collection block. Each card
 * then gets an optional header and rows whose shape depends on its style; the finished list goes
 * through assignSourceSort and then to the view. buildChannelTopViews prefers cardViewProvider and
 * otherwise reuses one lazily built BannerView, and getDataFactory creates the LandCardFactory
 * once.
 */
package com.ximalaya.ting.kid.land.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.dynamicpage.adapter.DynamicPageAdapter;
import com.jaltalor.platform.dynamicpage.model.DividerItem;
import com.jaltalor.platform.dynamicpage.model.item.ChipListEntry;
import com.jaltalor.platform.dynamicpage.model.item.ListPageItem;
import com.jaltalor.platform.dynamicpage.model.item.PicBookCollectItem;
import com.jaltalor.platform.dynamicpage.model.item.SingleChipItem;
import com.jaltalor.platform.dynamicpage.model.card.CardItem;
import com.jaltalor.platform.http.bean.dynamicpage.CardBean;
import com.jaltalor.platform.http.bean.dynamicpage.ChannelTop;
import com.jaltalor.platform.http.bean.dynamicpage.ChipImageBean;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.ximalaya.ting.kid.baseutils.CollectionUtils;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.land.cards.item.BannerEntity;
import com.ximalaya.ting.kid.land.cards.item.FiveImageItem;
import com.ximalaya.ting.kid.land.cards.item.ImagePairItem;
import com.ximalaya.ting.kid.land.cards.item.QuadImageItem;
import com.ximalaya.ting.kid.land.cards.item.TitleItem;
import com.ximalaya.ting.kid.land.cards.item.TripleImageItem;
import com.ximalaya.ting.kid.land.dynpage.view.BannerView;
import app.presenter.channel.ChannelPresenter;

import java.util.ArrayList;
import java.util.List;

public class CardListLoader extends ChannelPresenter {
    /**
     * Set only by getDataFactory, so read it through that method.
     */
    protected DynamicPageAdapter pageAdapter;
    /**
     * Built on the first buildChannelTopViews call that gets no views from cardViewProvider; views
     * then holds just this banner and is returned as the same list each time.
     */
    private BannerView banner;
    private List<View> views = new ArrayList<>();
    /**
     * Heading inserted before the second card; null or empty means no TitleItem is added.
     */
    private final String sectionTitle;

    public CardListLoader(Context context, String sectionTitle, ContentService contentService, SubscriptionEnable subscriptionEnable) {
        super(context, contentService, subscriptionEnable);
        this.sectionTitle = sectionTitle;
    }

    /**
     * Creates RecyclerView.LayoutParams when the view has none yet, otherwise edits the existing
     * ones; setLayoutParams is still called after editing because that is what makes Android
     * request a new layout.
     */
    private void applyLayoutSize(View view, int width, int height) {
        ViewGroup.LayoutParams currentLayoutParams = view.getLayoutParams();
        if (currentLayoutParams == null) {
            currentLayoutParams = new RecyclerView.LayoutParams(width, height);
        } else {
            currentLayoutParams.width = width;
            currentLayoutParams.height = height;
        }
        view.setLayoutParams(currentLayoutParams);
    }

    @Override
    public DynamicPageAdapter getDataFactory() {
        if (this.pageAdapter != null) {
            return this.pageAdapter;
        }
        this.pageAdapter = new LandCardFactory(getContext(), this.contentService);
        return this.pageAdapter;
    }

    @Override
    protected void buildCards(List<CardBean> list) {
        // Raw list because it mixes titles, dividers, card headers and row models; the callbacks
        // below append to it, which Java allows because it is never reassigned.
        List cardItems = new ArrayList();
        if (list == null) {
            this.view.showCards(cardItems);
            return;
        }
        int index = 0;
        for (CardBean cardBean : list) {
            // Both checks below mean the second card (index 1, i 2), so the title comes first: for
            // cards A and B with both inserts active, rows are A's rows, TitleItem,
            // DividerItem(20), PicBookCollectItem, then B's rows.
            int i = index + 1;
            if (index == 1 && !TextUtils.isEmpty(this.sectionTitle)) {
                cardItems.add(new TitleItem(this.sectionTitle));
            }
            if (i == 2 && "绘本".equals(this.channelTag)) {
                cardItems.add(new DividerItem(20));
                cardItems.add(new PicBookCollectItem());
            }
            // The header pair is added only for a non-empty title; the style rows below are added
            // either way.
            if (!TextUtils.isEmpty(cardBean.getTitle())) {
                cardItems.add(new DividerItem(20));
                cardItems.add(new CardItem(cardBean));
            }
            // Null is turned into an empty string below because switching on a null String throws
            // NullPointerException; it then takes the default branch.
            String styleSign = cardBean.getStyleSign();
            // Each style splits the card's entries into rows of a fixed size
            switch (styleSign == null ? "" : styleSign) {
                // These styles add no rows here, so the card shows only its header, if it has one.
                case "l_small_1":
                case "w_1_2":
                case "w_2_1":
                    break;
                case "w_2_n*square":
                case "w_2_n*square_white":
                    // Both square styles build one QuadImageItem per batch from array slots 0 to
                    // 3, with no dividers between rows.
                    addSplitCards(cardBean.getCardDatas(), 4, new ArrayBatchCallback<ChipImageBean>() {
                        @Override
                        public void onBatch(ChipImageBean[] chipImageBeanArr, int position) {
                            cardItems.add(new QuadImageItem(chipImageBeanArr[0], chipImageBeanArr[1], chipImageBeanArr[2], chipImageBeanArr[3]));
                        }
                    });
                    break;
                case "l_big_1":
                    // Each batch wraps slots 0 and 1 in CoverItems for one ImagePairItem.
                    addSplitCards(cardBean.getCardDatas(), 2, new ArrayBatchCallback<ChipImageBean>() {
                        @Override
                        public void onBatch(ChipImageBean[] chipImageBeanArr, int position) {
                            cardItems.add(new ImagePairItem(new ImagePairItem.CoverItem(chipImageBeanArr[0]), new ImagePairItem.CoverItem(chipImageBeanArr[1])));
                        }
                    });
                    break;
                case "s_1_3":
                    // The batch size is the whole entry count, or 0 for a null list, so every
                    // entry goes into a single ListPageItem; the callback reads as many slots as
                    // getCardDatas() holds.
                    addSplitCards(cardBean.getCardDatas(), cardBean.getCardDatas() == null ? 0 : cardBean.getCardDatas().size(), new ArrayBatchCallback<ChipImageBean>() {
                        @Override
                        public void onBatch(ChipImageBean[] chipImageBeanArr, int position) {
                            List arrayList = new ArrayList();
                            for (int i2 = 0; i2 < cardBean.getCardDatas().size(); i2++) {
                                arrayList.add(new ChipListEntry(chipImageBeanArr[i2]));
                            }
                            cardItems.add(new ListPageItem(arrayList));
                        }
                    });
                    break;
                case "w_1_n":
                    addSplitCards(cardBean.getCardDatas(), 1, new ArrayBatchCallback<ChipImageBean>() {
                        @Override
                        public void onBatch(ChipImageBean[] chipImageBeanArr, int position) {
                            // A DividerItem(10) precedes only batches with a position above zero;
                            // three entries give SingleChip, Divider, SingleChip, Divider,
                            // SingleChip.
                            if (position > 0) {
                                cardItems.add(new DividerItem(10));
                            }
                            cardItems.add(new SingleChipItem(chipImageBeanArr[0]));
                        }
                    });
                    break;
                case "w_2_n":
                    // Rows of three, separated like w_1_n.
                    addSplitCards(cardBean.getCardDatas(), 3, new ArrayBatchCallback<ChipImageBean>() {
                        @Override
                        public void onBatch(ChipImageBean[] chipImageBeanArr, int position) {
                            if (position > 0) {
                                cardItems.add(new DividerItem(10));
                            }
                            cardItems.add(new TripleImageItem(chipImageBeanArr[0], chipImageBeanArr[1], chipImageBeanArr[2], null));
                        }
                    });
                    break;
                case "w_3_n":
                    // Rows of five, separated like w_1_n.
                    addSplitCards(cardBean.getCardDatas(), 5, new ArrayBatchCallback<ChipImageBean>() {
                        @Override
                        public void onBatch(ChipImageBean[] chipImageBeanArr, int position) {
                            if (position > 0) {
                                cardItems.add(new DividerItem(10));
                            }
                            cardItems.add(new FiveImageItem(chipImageBeanArr[0], chipImageBeanArr[1], chipImageBeanArr[2], chipImageBeanArr[3], chipImageBeanArr[4], null));
                        }
                    });
                    break;
                default:
                    // Unknown and null styles add no rows; the card keeps its header.
                    JaltalorLog.warn("CardTAG", "parseCardList() style unknown~~~", cardBean.getStyleSign());
                    break;
            }
            // The counter advances after every card, including ones with unknown styles, so the
            // second-card inserts follow server order.
            index = i;
        }
        // Runs once over the finished list, with the load callback's view type, before anything is
        // shown.
        DynamicPageAdapter.assignSourceSort(cardItems, this.loadCallback.getViewType());
        this.view.showCards(cardItems);
    }

    @Override
    protected List<View> buildChannelTopViews(ChannelTop channelTopData) {
        // A provider that returns null falls through to the built-in banner.
        if (cardViewProvider != null) {
            List<View> createViews = cardViewProvider.createViews(0, channelTopData.getResult());
            if (createViews != null) {
                return createViews;
            }
        }
        // Only the first call builds the banner and binds the click listener; later calls reuse
        // both.
        if (this.views.isEmpty()) {
            this.banner = new BannerView(getContext());
            applyLayoutSize(this.banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.banner.bindItemListener(getDataFactory().getChildClickListener(), 0);
            this.views.add(this.banner);
        }
        List<ChannelTop.BannerList> bannerList = channelTopData.getResult().getBannerList();
        List<ChannelTop.NavigationList> navigationList = channelTopData.getResult().getNavigationList();
        // Bound only when both lists are non-empty, because BannerEntity calls size() on each;
        // otherwise height 0 hides the banner while it stays in the list.
        if (!CollectionUtils.isEmpty(bannerList) && !CollectionUtils.isEmpty(navigationList)) {
            // Restores WRAP_CONTENT, since an earlier call may have collapsed the banner to height
            // 0.
            applyLayoutSize(this.banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.banner.setNavCornerConfig(this.params);
            this.banner.bindData(0, new BannerEntity(bannerList, navigationList));
        } else {
            applyLayoutSize(this.banner, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        return this.views;
    }

    @Override
    protected int getPageSize() {
        return 21;
    }
}
