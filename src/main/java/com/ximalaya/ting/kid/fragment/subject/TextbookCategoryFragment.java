/*
 * Shows textbook categories as tabs over a ViewPager, with one TextbookAlbumFragment page per
 * category. onViewCreated wires the pager, its adapter and the tab layout. onRetry creates a
 * presenter whose category list fills the adapter and then jumps to the page matching the
 * categoryId argument. Every tab selection sends a trace event with the tab text.
 */
package com.ximalaya.ting.kid.fragment.subject;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.jaltalor.platform.http.bean.subject.TextbookCategory;
import com.jaltalor.platform.trace.TraceEventId;
import com.jaltalor.platform.trace.TraceParams;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.platform.ui.base.adapter.TabFragmentAdapter;
import com.jaltalor.platform.ui.view.JaltalorTabLayout;
import com.jaltalor.platform.utils.JaltalorLog;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.miroria.pad.tingkid.R;

import app.presenter.textbook.TextbookCategoryPresenter;

import java.util.List;

public class TextbookCategoryFragment extends SlideTitleFragment {

    private TextbookCategoryPresenter presenter;
    private TabFragmentAdapter pagerAdapter;
    private ViewPager viewPager;
    private JaltalorTabLayout tabLayout;

    /**
     * Finds the first result whose id equals the categoryId argument. With no arguments, an empty
     * id or no match (index -1), the pager keeps its page; a match at index 2, for example, moves
     * it to page 2.
     */
    private void locatePage(List<TextbookCategory.Result> results) {
        if (getArguments() == null) {
            return;
        }

        String categoryId = getArguments().getString("categoryId");
        if (TextUtils.isEmpty(categoryId)) {
            return;
        }

        int targetPageIndex = -1;
        for (int i = 0; i < results.size(); i++) {
            TextbookCategory.Result result = results.get(i);
            if (categoryId.equals(result.getId())) {
                targetPageIndex = i;
                break;
            }
        }

        JaltalorLog.verbose("Textbook locatePageIndex", targetPageIndex);

        if (targetPageIndex > 0) {
            // 默认页是 0，无需切换
            viewPager.setCurrentItem(targetPageIndex);
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_textbook_category;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_textbook_category;
    }

    @Override
    protected void onRetry() {
        // Each retry makes and observes a new presenter. Its observer adds one page per result to
        // the adapter built in onViewCreated and shows the error view when the list is null.
        presenter = new TextbookCategoryPresenter();
        presenter.getCategories().observe(this, new Observer<List<TextbookCategory.Result>>() {
            @Override
            public void onChanged(List<TextbookCategory.Result> results) {
                if (results == null) {
                    showErrorFor(null);
                    return;
                }

                for (TextbookCategory.Result result : results) {
                    // Each page gets its category's id and tag list as arguments and uses the
                    // category title as both tab title and tracing origin. setOrigin runs before
                    // the page's view exists, so the page's adapter receives this origin.
                    TextbookAlbumFragment fragment = TextbookAlbumFragment.newInstance(result.getId(), result.getTagList());
                    fragment.setOrigin(result.getTitle());
                    pagerAdapter.addFragment(fragment, result.getTitle());
                }
                pagerAdapter.notifyDataSetChanged();

                // Jumping to the requested category happens only after the adapter has been told
                // about the new pages.
                locatePage(results);

                showContent();
            }
        });
        presenter.load();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = findChild(R.id.view_pager);

        pagerAdapter = new TabFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = findChild(R.id.tab_layout);
        //To synchronize the ViewPager with the TabLayout, inject the TabLayout into the ViewPager by calling JaltalorTabLayout.setupWithViewPager(), like this:
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new JaltalorTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(JaltalorTabLayout.Tab tab) {
                // The text becomes the trace title through String.valueOf, so a tab without text
                // reports "null".
                CharSequence text = tab.getText();

                JaltalorLog.debug(logTag, "onTabSelected: text = " + text);

                TraceParams params = new TraceParams();
                params.putString("title", String.valueOf(text));
                TraceReporter.report(TraceEventId.TEXTBOOK_TAB, null, params.toPairArray());
            }

            @Override
            public void onTabUnselected(JaltalorTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(JaltalorTabLayout.Tab tab) {

            }
        });
    }
}
