/*
 * Shows hot-search groups as tabs over a ViewPager2, one page per group. onCreate picks the user
 * data service of the child selected at that moment. onViewCreated requests the hot searches. A
 * successful result is posted to setupTabs, which builds the adapter and attaches a
 * TabLayoutMediator that names each tab from its group. Errors and cancels are ignored, so the
 * pager stays empty.
 */
package com.ximalaya.ting.kid.fragment.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.ximalaya.ting.kid.BaseAnalyticsFragment;
import com.ximalaya.ting.kid.adapter.search.HotSearchAdapter2;
import com.ximalaya.ting.kid.domain.model.search.HotSearches;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.UserDataService;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class SearchRankFragment extends BaseAnalyticsFragment {

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private UserDataService userDataService;
    private TabLayoutMediator tabMediator;

    private TingService.Callback<List<HotSearches>> hotSearchesCallback = new TingService.Callback<List<HotSearches>>() {
        @Override
        public void onSuccess(final List<HotSearches> result) {
            // The result is handed to setupTabs through postTask and not used inside the callback
            // directly.
            postTask(new Runnable() {
                @Override
                public void run() {
                    setupTabs(result);
                }
            });
        }

        @Override
        public void onError(Throwable t) {

        }

        @Override
        public void onCancel() {

        }
    };

    private void setupTabs(List<HotSearches> directions) {
        HotSearchAdapter2 adapter = new HotSearchAdapter2(this, directions);
        viewPager.setAdapter(adapter);
        if (adapter.getItemCount() > 0) {
            // Keeps every page alive offscreen. The call is skipped at zero because ViewPager2
            // rejects an offscreen limit below 1, apart from its default constant.
            viewPager.setOffscreenPageLimit(adapter.getItemCount());
        }
        // Tab titles are read from directions by position, so tab n shows the name of the nth
        // group.
        tabMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(directions.get(position).getHotSearchName()));
        tabMediator.attach();
    }

    public String getSelectedTabText() {
        // With no tab selected, getSelectedTabPosition gives -1 and getTabAt returns null, so the
        // method returns "".
        TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());

        if (tab != null && !TextUtils.isEmpty(tab.getText())) {
            return String.valueOf(tab.getText());
        }

        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child is read once here; picking another child later does not change which service
        // is queried.
        userDataService = getAccountService().getUserDataService(getAccountService().getSelectedChild());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The mediator is null if no result ever arrived, so detach is only called after setupTabs
        // has run.
        if(tabMediator != null){
            tabMediator.detach();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = findChild(R.id.tabLayout);
        viewPager = findChild(R.id.viewPager);
        userDataService.getHotSearches(hotSearchesCallback);
    }

    @Override
    protected boolean shouldShowLoading() {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_search_rank;
    }

    @Override
    protected boolean isDividerVisible() {
        return false;
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }
}
