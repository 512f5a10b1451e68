/*
 * Turns a channel's server data into screen content: a header built into views, and a card list
 * flattened into typed rows for a dynamic page adapter. Requests go through a ChannelCardLoader
 * whose callback is this presenter's loaderCallback. That callback forwards header results and
 * errors to the attached ChannelView and builds the card rows itself. Each card becomes spacing
 * rows, an optional title row, and rows whose shape depends on the card's style sign, with images
 * grouped by splitIntoGroups. The load calls store the caller's ViewTypeSource, which the card
 * build reads when sorting, so a load call must come before cards arrive.
 */
package app.presenter.channel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.jaltalor.platform.dynamicpage.adapter.DynamicPageAdapter;
import com.jaltalor.platform.dynamicpage.model.DividerItem;
import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.dynamicpage.model.HasViewType;
import com.jaltalor.platform.dynamicpage.model.card.CardItem;
import com.jaltalor.platform.dynamicpage.model.item.ChipDetailItem;
import com.jaltalor.platform.dynamicpage.model.item.ChipLabelItem;
import com.jaltalor.platform.dynamicpage.model.item.ChipListEntry;
import com.jaltalor.platform.dynamicpage.model.item.DoubleChipAltItem;
import com.jaltalor.platform.dynamicpage.model.item.DoubleChipItem;
import com.jaltalor.platform.dynamicpage.model.item.ListPageItem;
import com.jaltalor.platform.dynamicpage.model.item.PicBookCollectItem;
import com.jaltalor.platform.dynamicpage.model.item.SingleChipItem;
import com.jaltalor.platform.dynamicpage.model.item.TripleChipItem;
import com.jaltalor.platform.dynamicpage.model.item.TripleChipSplitItem;
import com.jaltalor.platform.dynamicpage.model.item.TripleChipStackItem;
import com.jaltalor.platform.http.bean.dynamicpage.CardBean;
import com.jaltalor.platform.http.bean.dynamicpage.ChannelTop;
import com.jaltalor.platform.http.bean.dynamicpage.ChipImageBean;
import com.jaltalor.platform.utils.AppPreferences;
import com.jaltalor.platform.utils.JaltalorLog;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.ximalaya.ting.kid.domain.service.ContentService;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelPresenter {
    /**
     * Created with the field initialisers, before the constructor body, so it exists when the
     * loader is built. It reads view at call time, so setView may come after loading starts.
     */
    private final ChannelCardLoader.ChannelLoaderCallback loaderCallback = new ChannelCardLoader.ChannelLoaderCallback() {
        @Override
        public void onChannelLoaded(ChannelTop channelTop) {
            if (view != null) {
                List<View> headers = buildChannelTopViews(channelTop);
                view.showTop(channelTop, headers);
            }
        }

        @Override
        public void onChannelError(String errorMsg) {
            if (view != null) {
                view.showError(errorMsg);
            }
        }

        @Override
        public void onCardsLoaded(List<CardBean> cards) {
            // Rows are built even when no view is attached; only the final showCards is skipped.
            buildCards(cards);
        }

        @Override
        public void onCardError() {
            if (view != null) {
                view.showEmpty();
            }
        }
    };
    protected String channelTag;
    protected ChannelCardLoader loader;
    /**
     * Set by both loadCards and loadChannelTopDelayed, so the last call made decides the view type
     * used to sort cards.
     */
    protected HasViewType.ViewTypeSource loadCallback;
    protected ChannelView view;
    protected ContentService contentService;
    protected Map<String, String> params;
    protected DynamicPageAdapter dataFactory;
    protected CardViewProvider cardViewProvider;
    private final Context context;
    private HeaderViewBuilder channelTopAdapter;

    public ChannelPresenter(Context context, ContentService contentService, SubscriptionEnable subscriptionEnable) {
        this.context = context;
        this.contentService = contentService;
        loader = new ChannelCardLoader(subscriptionEnable, loaderCallback);
    }

    /**
     * Calls back once per group of max items, passing the group's index, and every array has
     * length max. With exact true only full groups are delivered: 7 items and max 3 give [0,1,2]
     * and [3,4,5], and item 6 is left out. With exact false, 7 % 3 = 1 adds a third group
     * [6,null,null]. A null or empty list produces no calls.
     */
    public static <T> void splitIntoGroups(List<T> list, Class<T> component, int max, boolean exact, ArrayBatchCallback<T> callback) {
        if (list == null || list.isEmpty()) return;
        int boundary = max;
        int step = list.size() / max + (exact || list.size() % max <= 0 ? 0 : 1);
        for (int row = 0; row < step; row++) {
            // Reflection builds an array of the real element class, since a generic T[] cannot be
            // created directly.
            final T[] group = (T[]) Array.newInstance(component, boundary);
            for (int idx = 0; idx < max; idx++) {
                int offset = row * max + idx;
                if (offset < list.size()) {
                    group[idx] = list.get(offset);
                }
            }
            callback.onBatch(group, row);
        }
    }

    public DynamicPageAdapter getDataFactory() {
        // Created on first use and then reused; header building also calls this to get the
        // adapter's click listener.
        return dataFactory != null ? dataFactory : (dataFactory = new DynamicPageAdapter(context, contentService));
    }

    protected Context getContext() {
        return context;
    }

    public void loadCards(String channelTag, HasViewType.ViewTypeSource source) {
        this.loadCallback = source;
        loader.loadCardData(channelTag, getPageSize());
    }

    /**
     * Null cards still reach the view as an empty list. Otherwise the finished rows are sorted
     * with the stored source's view type before display, which needs a prior load call.
     */
    protected void buildCards(List<CardBean> cards) {
        List<DynamicItem> items = new ArrayList<>();
        if (cards == null) {
            if (view != null) {
                view.showCards(items);
            }
            return;
        }
        for (int idx = 0; idx < cards.size(); idx++) {
            CardBean chip = cards.get(idx);
            // The first card is preceded by DividerItem(10), and every later card by
            // DividerItem(20).
            if (idx == 0) {
                items.add(new DividerItem(10));
            } else {
                items.add(new DividerItem(20));
            }
            // Only for the channel whose tag equals this literal: an extra divider and a collect
            // row go right after the second card's divider, ahead of its own rows.
            if (idx == 1 && "绘本".equals(channelTag)) {
                items.add(new DividerItem(20));
                items.add(new PicBookCollectItem());
            }
            // A card with an empty title gets no header row, only its content rows.
            if (!TextUtils.isEmpty(chip.getTitle())) {
                items.add(new CardItem(chip));
            }
            String styleSign = chip.getStyleSign();
            // A null style sign becomes an empty string, so the switch does not throw and falls
            // through to default.
            switch (styleSign == null ? "" : styleSign) {
                case "s_1_3":
                    // Using the list's size as max puts every image into one group, so the whole
                    // card becomes a single ListPageItem. A null or empty list yields no row.
                    addSplitCards(chip.getCardDatas(), chip.getCardDatas() == null ? 0 : chip.getCardDatas().size(), new ArrayBatchCallback<ChipImageBean>() {
                        @Override
                        public void onBatch(final ChipImageBean[] group, int index) {
                            List<ChipListEntry> entries = new ArrayList<>();
                            for (int idx2 = 0; idx2 < chip.getCardDatas().size(); idx2++) {
                                entries.add(new ChipListEntry(group[idx2]));
                            }
                            ListPageItem item = new ListPageItem(entries);
                            items.add(item);
                        }
                    });
                    break;
                case "w_2_n":
                    // Two images per row, with DividerItem(10) before every row after the first.
                    // Because grouping is exact, 5 images give two rows and the fifth is not
                    // shown.
                    addSplitCards(chip.getCardDatas(), 2, new ArrayBatchCallback<ChipImageBean>() {
                        @Override
                        public void onBatch(ChipImageBean[] group, int index) {
                            if (index > 0) {
                                items.add(new DividerItem(10));
                            }
                            items.add(new DoubleChipItem(group[0], group[1]));
                        }
                    });
                    break;
                case "w_2_n*square_white":
                case "w_2_n*square":
                    // Same pairing as w_2_n but with no dividers between rows.
                    addSplitCards(chip.getCardDatas(), 2, new ArrayBatchCallback<ChipImageBean>() {
                        @Override
                        public void onBatch(ChipImageBean[] group, int index) {
                            items.add(new DoubleChipAltItem(group[0], group[1]));
                        }
                    });
                    break;
                case "w_2_1":
                    // Three images per row. w_2_1, w_1_2 and w_3_n differ only in the row type
                    // they build.
                    addSplitCards(chip.getCardDatas(), 3, new ArrayBatchCallback<ChipImageBean>() {
                        @Override
                        public void onBatch(ChipImageBean[] group, int index) {
                            if (index > 0) {
                                items.add(new DividerItem(10));
                            }
                            items.add(new TripleChipStackItem(group[0], group[1], group[2]));
                        }
                    });
                    break;
                case "w_1_2":
                    addSplitCards(chip.getCardDatas(), 3, new ArrayBatchCallback<ChipImageBean>() {
                        @Override
                        public void onBatch(ChipImageBean[] group, int index) {
                            if (index > 0) {
                                items.add(new DividerItem(10));
                            }
                            items.add(new TripleChipSplitItem(group[0], group[1], group[2]));
                        }
                    });
                    break;
                case "w_3_n":
                    addSplitCards(chip.getCardDatas(), 3, new ArrayBatchCallback<ChipImageBean>() {
                        @Override
                        public void onBatch(ChipImageBean[] group, int index) {
                            if (index > 0) {
                                items.add(new DividerItem(10));
                            }
                            items.add(new TripleChipItem(group[0], group[1], group[2]));
                        }
                    });
                    break;
                case "l_big_1":
                    // One image per row. The two l_ styles add no dividers, while w_1_n adds one
                    // between rows.
                    addSplitCards(chip.getCardDatas(), 1, new ArrayBatchCallback<ChipImageBean>() {
                        @Override
                        public void onBatch(ChipImageBean[] group, int index) {
                            items.add(new ChipDetailItem(group[0]));
                        }
                    });
                    break;
                case "w_1_n":
                    addSplitCards(chip.getCardDatas(), 1, new ArrayBatchCallback<ChipImageBean>() {
                        @Override
                        public void onBatch(ChipImageBean[] group, int index) {
                            if (index > 0) {
                                items.add(new DividerItem(10));
                            }
                            items.add(new SingleChipItem(group[0]));
                        }
                    });
                    break;
                case "l_small_1":
                    addSplitCards(chip.getCardDatas(), 1, new ArrayBatchCallback<ChipImageBean>() {
                        @Override
                        public void onBatch(ChipImageBean[] group, int index) {
                            items.add(new ChipLabelItem(group[0]));
                        }
                    });
                    break;
                default:
                    // An unknown style only logs a warning; the card's divider and title row stay
                    // in the list.
                    JaltalorLog.warn("CardTAG", "parseCardList() style unknown~~~", chip.getStyleSign());
            }
        }
        //排序
        DynamicPageAdapter.assignSourceSort(items, loadCallback.getViewType());
        if (view != null) {
            view.showCards(items);
        }
    }

    protected void addSplitCards(List<ChipImageBean> list, int max, ArrayBatchCallback<ChipImageBean> callback) {
        // Grouping is always exact here, so images that do not fill a last group are dropped.
        splitIntoGroups(list, ChipImageBean.class, max, true, callback);
    }

    protected List<View> buildChannelTopViews(ChannelTop channelTop) {
        // The header builder is created once with the adapter's click listener and the provider
        // set at that moment, so a later setCardViewProvider does not reach it. Nav params are
        // reapplied on every build, so setParams changes do take effect.
        if (channelTopAdapter == null) {
            channelTopAdapter = new HeaderViewBuilder(context, getDataFactory().getChildClickListener());
            channelTopAdapter.setProvider(cardViewProvider);
        }
        channelTopAdapter.setNavConfig(params);
        AppPreferences.IdSet idSet = new AppPreferences.IdSet(channelTop.getChannelShowModelList());
        return channelTopAdapter.buildHeader(channelTop, idSet);
    }

    public void loadChannelTop(String channelTag, HasViewType.ViewTypeSource source) {
        loadChannelTopDelayed(channelTag, source, 0);
    }

    public void loadChannelTopDelayed(String channelTag, HasViewType.ViewTypeSource source, int delay) {//delay>0时延时请求
        // Overwrites any source stored by loadCards, because both paths share the field.
        this.loadCallback = source;
        loader.requestChannelInfo(channelTag, delay, getPageSize());
    }

    public void setChannelTag(String channelTag) {
        this.channelTag = channelTag;
    }

    public void setCardViewProvider(CardViewProvider viewProvider) {
        this.cardViewProvider = viewProvider;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setView(ChannelView view) {
        this.view = view;
    }

    protected int getPageSize() {
        // Sent as the page size of both the card and header requests; subclasses may override it.
        return 20;
    }

    public interface ChannelView {
        void showTop(ChannelTop channelTop, List<View> headers);

        void showCards(List<DynamicItem> list);

        void showError(String errorMsg);

        void showEmpty();
    }

    public interface ArrayBatchCallback<T> {
        void onBatch(T[] group, int index);
    }

    public interface CardViewProvider {
        List<View> createViews(int channelTopIndex, ChannelTop.Content content);
    }
}
