/*
 * Shows a subject's categories as tabs over a ViewPager, with the layout's own back button and
 * title view. Each supported category gets a PicBookSubjectFragment page. Every categories
 * callback builds a fresh adapter on the child fragment manager and sets it on the pager. The
 * TabLayout is bound to the pager in onViewCreated and reports a trace event with the tab's text
 * whenever a tab is selected.
 */
package com.ximalaya.ting.kid.fragment.subject.picbook;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.jaltalor.platform.http.bean.subject.GetSubjectCategory;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.ui.base.adapter.TabFragmentAdapter;
import com.jaltalor.platform.utils.ClickListenerDelegate;
import com.google.android.material.tabs.TabLayout;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class PicBookCategoryTabFragment extends PicBookCategoryFragment {

    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    private TextView titleView;
    /**
     * Last title given to setTitleText, kept for onViewCreated to copy into titleView once that
     * view is found.
     */
    private String lastTitleText;

    private void onBackClick(View view) {
        popBack2();
    }

    /**
     * Also copies the title into the layout's own title view. A title set before onViewCreated
     * looks that view up, including the one set from the base onViewCreated, is kept and
     * applied once the view is found.
     */
    @Override
    public void setTitleText(String titleText) {
        super.setTitleText(titleText);
        lastTitleText = titleText;
        if (titleView != null) {
            titleView.setText(titleText);
        }
    }

    @Override
    public void onCategoriesLoaded(List<GetSubjectCategory.SubjectCategory> subjectCategories) {
        // A new adapter per callback replaces all pages, so a repeated load does not append to the
        // old tabs.
        TabFragmentAdapter tabFragmentAdapter = new TabFragmentAdapter(getChildFragmentManager());
        for (GetSubjectCategory.SubjectCategory category : subjectCategories) {
            PicBookSubjectFragment fragment;
            // Only types 1, 2 and 6 get a page, in list order; other types are skipped. For
            // categories of types 1, 3 and 6, the pager gets two pages.
            switch (category.getType()) {
                case 1:
                case 2:
                case 6:
                    fragment = PicBookSubjectFragment
                            .newInstance(category.getId(), category.getName());
                    break;
                default:
                    fragment = null;
            }
            if (fragment != null) {
                tabFragmentAdapter.addFragment(fragment, category.getName());
            }
        }
        // The pager is set even when no category qualifies, leaving it with an empty adapter.
        viewPager.setAdapter(tabFragmentAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = findChild(R.id.view_pager);
        // Keeps two pages on each side of the current one alive, so switching to a nearby tab does
        // not rebuild its fragment.
        viewPager.setOffscreenPageLimit(2);
        tabLayout = findChild(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        titleView = findChild(R.id.tv_title);
        if (titleView != null && lastTitleText != null) {
            titleView.setText(lastTitleText);
        }
        findChild(R.id.iv_back).setOnClickListener(new ClickListenerDelegate(this::onBackClick));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab text is reported through String.valueOf, and a null tab is ignored.
                if (tab != null) {
                    TraceReporter.report(TraceEventId.PIC_BOOK_SUBJECT_CATEGORY_TITLE,
                            String.valueOf(tab.getText()));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_category_subject_pic_book;
    }
}
