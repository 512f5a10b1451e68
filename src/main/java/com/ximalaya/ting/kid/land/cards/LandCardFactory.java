/*
 * Supplies the item views for the landscape channel page by mapping each row model's view type to
 * a view, passing the factory itself to most views. Several types match the row models
 * CardListLoader builds: 1281 FiveImageItem, 1282 TripleImageItem, 1288 ImagePairItem, 1289
 * QuadImageItem and 1296 TitleItem. The recommendation view is built once in the constructor and
 * shared. Any unmatched type gets an empty View, so the provider never returns null.
 */
package com.ximalaya.ting.kid.land.cards;

import android.content.Context;
import android.view.View;

import com.jaltalor.platform.dynamicpage.adapter.DynamicPageAdapter;
import com.jaltalor.platform.dynamicpage.view.DividerView;
import com.jaltalor.platform.dynamicpage.view.TitleView;
import com.jaltalor.platform.dynamicpage.view.card.InformationRecommendationView;
import com.jaltalor.platform.dynamicpage.view.card.L_Small_1View;
import com.jaltalor.platform.dynamicpage.view.card.PicBookCollectView;
import com.jaltalor.platform.dynamicpage.view.card.W_1_2View;
import com.jaltalor.platform.dynamicpage.view.card.W_1_NView;
import com.jaltalor.platform.dynamicpage.view.card.W_2_1View;
import com.jaltalor.platform.dynamicpage.view.nav.ListPageView;
import com.jaltalor.platform.ui.base.adapter.BaseRecyclerAdapter;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.land.dynpage.view.L_Big_1LandView;
import com.ximalaya.ting.kid.land.dynpage.view.StudyPlanLandView;
import com.ximalaya.ting.kid.land.dynpage.view.W_2_NLandView;
import com.ximalaya.ting.kid.land.dynpage.view.W_2_NSquareLandView;
import com.ximalaya.ting.kid.land.dynpage.view.W_3_NLandView;

public class LandCardFactory extends DynamicPageAdapter {
    /**
     * The recommendation view is built before any item view is requested, so type 1036 can hand
     * back this same instance on every call.
     */
    public LandCardFactory(Context context, ContentService contentService) {
        super(context, contentService);
        this.recommendationView = new InformationRecommendationView(context, true, this);
    }

    @Override
    protected BaseRecyclerAdapter.ItemViewFactory createViewFactory() {
        // The anonymous provider reads context and contentService from the enclosing factory
        // through LandCardFactory.this.
        return new BaseRecyclerAdapter.DefaultLayoutProvider() {
            @Override
            public View createItemView(int viewType) {
                // The nested checks form one lookup: 1027 W_1_NView, 1028 W_2_1View, 1029
                // W_1_2View, 1030 L_Small_1View, 1035 ListPageView, 1036 the shared recommendation
                // view, 1281 W_3_NLandView, 1282 W_2_NLandView, 1288 L_Big_1LandView, 1289
                // W_2_NSquareLandView, 1296 StudyPlanLandView, 1297 PicBookCollectView, 1537
                // TitleView, 1538 DividerView. A new type needs its check placed before the final
                // empty-View fallback.
                if (viewType != 1027) {
                    if (viewType == 1028) {
                        return new W_2_1View(LandCardFactory.this.context, LandCardFactory.this);
                    }
                    if (viewType == 1029) {
                        return new W_1_2View(LandCardFactory.this.context, LandCardFactory.this);
                    }
                    if (viewType == 1030) {
                        return new L_Small_1View(LandCardFactory.this.context, LandCardFactory.this);
                    }
                    if (viewType == 1035) {
                        return new ListPageView(LandCardFactory.this.context, true, LandCardFactory.this);
                    }
                    if (viewType != 1036) {
                        if (viewType == 1281) {
                            return new W_3_NLandView(LandCardFactory.this.context, LandCardFactory.this);
                        }
                        if (viewType == 1282) {
                            return new W_2_NLandView(LandCardFactory.this.context, LandCardFactory.this);
                        }
                        if (viewType == 1288) {
                            return new L_Big_1LandView(LandCardFactory.this.context, LandCardFactory.this);
                        }
                        if (viewType != 1289) {
                            if (viewType != 1296) {
                                if (viewType == 1297) {
                                    // The only view here given the content service, set right
                                    // after construction.
                                    PicBookCollectView picBookCollectView = new PicBookCollectView(LandCardFactory.this.context);
                                    picBookCollectView.setContentService(LandCardFactory.this.contentService);
                                    return picBookCollectView;
                                } else if (viewType == 1537) {
                                    return new TitleView(LandCardFactory.this.context, LandCardFactory.this);
                                } else {
                                    if (viewType != 1538) {
                                        // Fallback for every type not matched above.
                                        return new View(LandCardFactory.this.context);
                                    }
                                    return new DividerView(LandCardFactory.this.context);
                                }
                            } else {
                                return new StudyPlanLandView(LandCardFactory.this.context);
                            }
                        } else {
                            return new W_2_NSquareLandView(LandCardFactory.this.context, LandCardFactory.this);
                        }
                    }
                    // Returns the shared instance rather than a new view.
                    return LandCardFactory.this.recommendationView;
                }
                return new W_1_NView(LandCardFactory.this.context, LandCardFactory.this);
            }
        };
    }
}
