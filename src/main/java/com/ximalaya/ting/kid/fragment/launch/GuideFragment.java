/*
 * Shows a two-page onboarding guide as full-screen images in a ViewPager, with a line indicator
 * tracking the page and skip and enter buttons. When the view is created, initViews builds one
 * ImageView per drawable id and loads each with Picasso. It hands the finished views to a small
 * adapter that only adds and removes them. bindListeners then attaches the page-change and click
 * listeners, and the config service records the guide as shown.
 */
package com.ximalaya.ting.kid.fragment.launch;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ximalaya.ting.kid.R;
import com.ximalaya.ting.kid.fragment.UpstairsFragment;
import com.ximalaya.ting.kid.widget.banner.LinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideFragment extends UpstairsFragment {

    /**
     * One guide page per entry, so the page count is this array's length.
     */
    private int[] guideImageIds = {
            R.drawable.pic_guide_1,
            R.drawable.pic_guide_2
    };

    private ViewPager viewPager;
    private LinePageIndicator pageIndicator;
    private List<View> pageViews;
    View enterButton;
    TextView skipButton;

    GuidePagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId2() {
        return R.layout.fragment_guide;
    }

    @Override
    protected boolean hasHeader() {
        return false;
    }

    @Override
    protected boolean isTopFragment() {
        return false;
    }

    @Override
    protected View getTopInsetView() {
        return getView().findViewById(R.id.root);
    }

    @Override
    protected int getEdgeOrientation() {
        return 2;
    }

    @Override
    protected boolean isSwipeEnabled() {
        return true;
    }

    @Override
    protected boolean hasEnterAnimation() {
        return false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        bindListeners();
        // The guide is marked as shown as soon as the view exists, before the user reaches the
        // last page or taps either button.
        getTingApplication().getConfigService().markGuideShown();
    }

    private void initViews() {
        viewPager = findView(R.id.view_pager);
        enterButton = findView(R.id.btn_enter);
        pageIndicator = findView(R.id.lpi_page);
        skipButton = findView(R.id.btn_skip);

        pageViews = new ArrayList<>();

        for (int i = 0; i < guideImageIds.length; i++) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(params);
            // CENTER_INSIDE scales the image down uniformly until it fits, but never enlarges it
            // past its own size.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Picasso.get().load(guideImageIds[i]).into(imageView);
            pageViews.add(imageView);
        }
        pagerAdapter = new GuidePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);

        // The indicator is bound after setAdapter, so the pager already holds its pages when it is
        // attached.
        pageIndicator.setViewPager(viewPager);
        setGestureEnabled(false);
    }

    private void bindListeners() {
        viewPager.addOnPageChangeListener(new GuidePageChangeListener(this));
        // One listener instance serves both the skip and the enter button.
        GuideClickListener guideClickListener = new GuideClickListener(this);
        skipButton.setOnClickListener(guideClickListener);
        enterButton.setOnClickListener(guideClickListener);
    }

    /**
     * Adapter over views built in advance: it never creates pages, it only adds or removes the
     * stored view at a position. Because each page object is the view itself, isViewFromObject
     * compares by identity.
     */
    static class GuidePagerAdapter extends PagerAdapter {

        private List<View> pages;

        public GuidePagerAdapter(List<View> pageViews) {
            pages = pageViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            // A null list gives zero pages instead of throwing.
            return pages != null ? pages.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
