/*
 * Feeds DynamicItem rows to a recycler adapter and turns each row's view type into a card view. It
 * also passes click reports from the cards on to TraceExposureHelper. Rows carry a sourceSort
 * number. assignSourceSort hands these numbers out from an offset, so separate batches can get
 * numbers that do not overlap, and sortBySourceSort puts the rows back in that order. Cards built
 * with this adapter as their ClickTrackListener can report to onClickTrack, which tags each event
 * with the last traceTag set. The single InformationRecommendationView is made in the constructor
 * and handed out for each type-1036 row.
 */
package com.jaltalor.platform.dynamicpage.adapter;

import android.content.Context;
import android.view.View;

import com.jaltalor.platform.dynamicpage.model.DynamicItem;
import com.jaltalor.platform.dynamicpage.view.DividerView;
import com.jaltalor.platform.dynamicpage.view.TitleView;
import com.jaltalor.platform.dynamicpage.view.card.InformationRecommendationView;
import com.jaltalor.platform.dynamicpage.view.card.L_Big_1View;
import com.jaltalor.platform.dynamicpage.view.card.L_Small_1View;
import com.jaltalor.platform.dynamicpage.view.card.PicBookCollectView;
import com.jaltalor.platform.dynamicpage.view.card.W_1_2View;
import com.jaltalor.platform.dynamicpage.view.card.W_1_NView;
import com.jaltalor.platform.dynamicpage.view.card.W_2_1View;
import com.jaltalor.platform.dynamicpage.view.card.W_2_NSquareView;
import com.jaltalor.platform.dynamicpage.view.card.W_2_NView;
import com.jaltalor.platform.dynamicpage.view.card.W_3_NView;
import com.jaltalor.platform.dynamicpage.view.nav.ListPageView;
import com.jaltalor.platform.dynamicpage.view.nav.PageTenView;
import com.jaltalor.platform.trace.TraceExposureHelper;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.jaltalor.platform.utils.ClickTrackListener;
import com.ximalaya.ting.kid.domain.service.ContentService;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DynamicPageAdapter extends BaseRecyclerAdapter<DynamicItem> implements ClickTrackListener {

    /**
     * Handed on only to the PicBookCollectView built for type 1297.
     */
    protected ContentService contentService;

    /**
     * Built once, with this adapter as its listener; createItemView returns this same object for
     * every type-1036 row instead of making a new view.
     */
    public InformationRecommendationView recommendationView;

    /**
     * Null until setTraceTag is called, and passed unchanged into each exposure call, so set it
     * before clicks are reported.
     */
    private String traceTag;
    public DynamicPageAdapter(Context context, ContentService contentService) {
        super(context);
        this.contentService = contentService;
        recommendationView=new InformationRecommendationView(context,false,this);
    }

    /**
     * Numbers items in list order from offset upward: with offset 10, three items get 10, 11 and
     * 12, since sort++ adds the old value before it increments.
     */
    public static void assignSourceSort(List<DynamicItem> items, int offset) {
        int sort = 0;
        for (DynamicItem item : items) {
            item.setSourceSort(sort++ + offset);
        }
    }

    public void setTraceTag(String traceTag) {
        this.traceTag = traceTag;
    }

    /**
     * 排序列表
     */
    public void sortBySourceSort() {
        // Sorts the adapter's own item list in place, ascending by sourceSort; Collections.sort is
        // stable, so rows with equal numbers keep their order. This method only reorders and calls
        // no notify method itself.
        Collections.sort((List<DynamicItem>) getItems(), new SourceSortComparator());
    }

    public static class SourceSortComparator implements Comparator<DynamicItem> {
        @Override
        public int compare(DynamicItem a, DynamicItem b) {
            // Orders ascending by subtraction: 3 against 7 gives -4, so the row numbered 3 comes
            // first.
            return a.getSourceSort() - b.getSourceSort();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the row's own type so that createItemView receives the same number; a
        // DividerItem, for example, reports 1538 and gets a DividerView.
        return getItem(position).getViewType();
    }

    @Override
    protected ItemViewFactory createViewFactory() {
        return new DefaultLayoutProvider() {

            @Override
            public View createItemView(final int viewType) {
                // Each case matches a number that some model item reports, such as 1025 from
                // TripleChipItem; most card views get this adapter as their click listener.
                switch (viewType) {
                    case 1025:
                        return new W_3_NView(context, DynamicPageAdapter.this);
                    case 1026:
                        return new W_2_NView(context, DynamicPageAdapter.this);

                    case 1027:
                        return new W_1_NView(context, DynamicPageAdapter.this);

                    case 1028:
                        return new W_2_1View(context, DynamicPageAdapter.this);

                    case 1029:
                        return new W_1_2View(context, DynamicPageAdapter.this);

                    case 1030:
                        return new L_Small_1View(context, DynamicPageAdapter.this);

                    case 1032:
                        return new L_Big_1View(context, DynamicPageAdapter.this);

                    case 1035:
                        return new ListPageView(context, false, DynamicPageAdapter.this);

                    case 1036:
                        //信息推荐专辑模块，复用同一个view
                        return recommendationView;

                    case 1033:
                        return new W_2_NSquareView(context, DynamicPageAdapter.this);
                    case 1537:
                        return new TitleView(context, DynamicPageAdapter.this);
                    case 772:
                        return new PageTenView(context);
                    case 1297:
                        // This view gets no listener and receives contentService through a setter
                        // instead.
                        PicBookCollectView collectView=new PicBookCollectView(context);
                        collectView.setContentService(contentService);
                        return collectView;
                    case 1538:
                        return new DividerView(context);

                    // Any number not listed, such as 1 << 30 from HasViewType.UNSUPPORTED_TYPE,
                    // falls here.
                    default:
                        //未知类型返回空view
                        return new View(context);
                }
            }
        };
    }

    @Override
    protected boolean shouldUpdateLayoutParams() {
        return true;
    }

    @Override
    public void onClickTrack(View view, int type, String name, String moduleName, String activityName, long activityId) {
        // Type 1 reports an album exposure that includes the item name, and type 2 reports a
        // subject exposure without it. Any other type is ignored, and the view argument is not
        // read.
        switch (type) {
            case 1:
                TraceExposureHelper.exposureAlbum(moduleName, activityName, activityId, traceTag, name);
                break;
            case 2:
                TraceExposureHelper.exposureSubjectName(moduleName, activityName, activityId, traceTag);
                break;
            default:
                break;
        }
    }
}
