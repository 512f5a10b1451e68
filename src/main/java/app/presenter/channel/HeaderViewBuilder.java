/*
 * Builds the header views for a channel page from a header response and a set of enabled flags.
 * buildHeader picks at most one header type, creates that type's views once through
 * createHeaderViews and keeps them in viewCache, then rebinds and re-sorts the cached views on
 * every call. The built-in type makes a divider and a navigation page view; other types come from
 * an injected provider, so setProvider and setNavConfig need to be called before the first build
 * that uses them.
 */
package app.presenter.channel;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jaltalor.platform.dynamicpage.model.DividerItem;
import com.jaltalor.platform.dynamicpage.model.SortableItem;
import com.jaltalor.platform.dynamicpage.model.navigation.NavigationGroup;
import com.jaltalor.platform.dynamicpage.view.DividerView;
import com.jaltalor.platform.dynamicpage.view.nav.PageTenView;
import com.jaltalor.platform.http.bean.dynamicpage.ChannelTop;
import com.jaltalor.platform.ui.base.adapter.ItemBinder.ChildClickListener;
import com.jaltalor.platform.utils.AppPreferences;
import com.jaltalor.platform.utils.DensityUtils;
import com.jaltalor.platform.utils.JaltalorLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeaderViewBuilder {
    private Context context;
    private Map<String, String> navConfig;
    private ChannelPresenter.CardViewProvider provider;
    /**
     * Cleared and refilled on each buildHeader call; holds the chosen type ids.
     */
    private List<Integer> showItems = new ArrayList();
    private ChildClickListener viewAdapter;
    /**
     * Views per type, reused across calls, so each type's views are created once per builder.
     */
    private Map<Integer, List<View>> viewCache = new HashMap();

    public HeaderViewBuilder(Context context, ChildClickListener childClickListener) {
        this.context = context;
        this.viewAdapter = childClickListener;
    }

    private Context getContext() {
        return this.context;
    }

    // 352321536 is the built-in navigation header; other types come from the provider.
    private List<View> createHeaderViews(int type, ChannelTop.Content content) {
        if (type != 352321536) {
            // Without a provider, types other than the built-in one give no views.
            return this.provider == null ? null : this.provider.createViews(type, content);
        } else {
            return createDefaultViews();
        }
    }

    private List<View> createDefaultViews() {
        List<View> arrayList = new ArrayList();
        DividerView dividerView = new DividerView(getContext());
        dividerView.bindData(0, new DividerItem());
        arrayList.add(dividerView);
        PageTenView pageTenView = new PageTenView(getContext());
        HeaderViewBuilder.setFullWidthLayout(pageTenView);
        pageTenView.bindItemListener(this.viewAdapter, 0);
        // Read only when the view is created; later setNavConfig calls do not reach views already
        // in the cache.
        pageTenView.setNavCornerConfig(this.navConfig);
        arrayList.add(pageTenView);
        return arrayList;
    }

    private void bindView(int i, View view, ChannelTop.Content content) {
        // Only the navigation view is rebound with the current navigation list; dividers and
        // provider views keep what they were created with.
        if (view instanceof PageTenView) {
            ((PageTenView) view).bindData(i, new NavigationGroup(content.getNavigationList()));
        }
    }

    public static void setFullWidthLayout(View view) {
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    public List<View> buildHeader(ChannelTop channelTop, AppPreferences.IdSet idSet) {
        ChannelTop.Content content = channelTop.getResult();
        this.showItems.clear();
        // The provider type takes precedence over the built-in one; the built-in header also needs
        // a non-empty navigation list.
        if (this.provider != null && idSet.hasTypeTwelve()) {
            this.showItems.add(Integer.valueOf(335548416));
        } else if (idSet.hasTypeThree() && !DensityUtils.isEmpty(content.getNavigationList())) {
            this.showItems.add(Integer.valueOf(352321536));
        }
        JaltalorLog.verbose("HeaderVM loadHead() showItem = ", this.showItems);
        List<View> arrayList = new ArrayList();
        for (Integer itemType : this.showItems) {
            int type = itemType.intValue();
            List<View> list = this.viewCache.get(Integer.valueOf(type));
            if (list == null) {
                // A null result is stored, but because get then returns null, the views are
                // requested again on the next call.
                list = createHeaderViews(type, content);
                this.viewCache.put(Integer.valueOf(type), list);
            }
            JaltalorLog.verbose("HeaderVM loadHead() for viewList = ", list);
            if (list != null) {
                int i = 0;
                for (View view : list) {
                    // Every view must implement SortableItem. Sort keys are type plus position, so
                    // the built-in type gives the divider 352321536 and the navigation view
                    // 352321537.
                    bindView(0, view, content);
                    ((SortableItem) view).setSourceSort(i + type);
                    arrayList.add(view);
                    i++;
                }
            }
        }
        return arrayList;
    }

    public void setProvider(ChannelPresenter.CardViewProvider headerViewProvider) {
        this.provider = headerViewProvider;
    }

    public void setNavConfig(Map<String, String> map) {
        this.navConfig = map;
    }
}
