/*
 * Binds one navigation entry to an icon, a name and a corner marker. The name comes from the
 * title, the icon is loaded from the entry's url with a fallback image if loading fails, and the
 * marker text is looked up in a map keyed by title. The map must be given through
 * setNavCornerConfig before bindData, because bindData reads it only at that point. Subclasses can
 * replace the layout through getLayoutId and change the name text, which is protected.
 */
package com.ximalaya.ting.kid.land.dynpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltalor.platform.dynamicpage.model.navigation.NavigationItem;
import com.jaltalor.platform.dynamicpage.view.BaseView;
import com.jaltalor.platform.ui.base.adapter.ItemBindable;
import com.jaltalor.platform.ui.view.MarkerLinearLayout;
import com.ximalaya.ting.kid.baseutils.glide.GlideImageLoader;
import com.ximalaya.ting.kid.land.R;

import java.util.Map;

/**
 * 导航子项共用布局
 */
public class NavItemView extends BaseView implements ItemBindable<NavigationItem> {

    private ImageView iconView;
    /**
     * Protected so subclasses can adjust it after binding, as the cross variant does with its
     * visibility.
     */
    protected TextView nameText;
    private MarkerLinearLayout markerLayout;
    private Map<String, String> navCornerConfig;

    public NavItemView(Context context) {
        super(context);
    }

    public NavItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jaltalor_item_dynpage_nav_item_block_land;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void findViews() {
        markerLayout = findViewById(R.id.marker_layout);
        iconView = findViewById(R.id.iv_icon);
        nameText = findViewById(R.id.tv_name);
        // Lets child views draw outside this view's bounds.
        setClipChildren(false);
    }

    @Override
    public void bindData(int position, NavigationItem cardData) {
        nameText.setText(cardData.title);
        GlideImageLoader.GlideBuild build = GlideImageLoader.forContext(iconView.getContext());
        build.setUrl(cardData.url);
        // This image replaces the icon when loading the url fails.
        build.error(R.mipmap.jaltalor_loading_img_1_to_1);
        build.into(iconView);

        // Markers are looked up by title. With no config or no title the marker is cleared, so
        // a reused view does not keep an earlier marker.
        if(navCornerConfig != null && cardData.title != null) {
            String markerText = navCornerConfig.get(cardData.title);
            markerLayout.setMarkerText(markerText);
        } else {
            markerLayout.setMarkerText(null);
        }
    }

    /**
     * A new map takes effect on the next bindData; markers that are already bound are not
     * refreshed.
     */
    public void setNavCornerConfig(Map<String, String> navCornerConfig) {
        this.navCornerConfig = navCornerConfig;
    }
}
