/*
 * Shows a subject's categories as tabs, each backed by an album-list fragment. onViewCreated links
 * the tab layout to the view pager and sets the title from the subjectTitle argument. It then
 * gives a SubjectCategoryPresenter the subjectId and a page size of 50 and starts the load.
 * Results come back through the SubjectCategoryView callbacks: categories become pager pages, a
 * failure becomes the error view, and category info replaces the title. Subscriptions passed to
 * addSubscription are collected lazily and cancelled in onDestroyView.
 */
package com.ximalaya.ting.kid.fragment.subject;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.jaltalor.platform.http.bean.subject.GetSubjectCategory;
import com.jaltalor.platform.ui.base.adapter.TabFragmentAdapter;
import com.jaltalor.platform.ui.view.JaltalorTabLayout;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.jaltalor.rxcore.subscriptions.CompositeSubscription;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.miroria.pad.tingkid.R;

import app.presenter.SubjectCategoryPresenter;
import app.presenter.SubjectCategoryView;

import java.util.List;

public class SubjectCategoryFragment extends SlideTitleFragment implements SubscriptionEnable, SubjectCategoryView {

    private JaltalorTabLayout tabLayout;
    private ViewPager viewPager;

    private SubjectCategoryPresenter presenter;
    private CompositeSubscription subscriptions;

    public void clearSubscriptions() {
        // Unsubscribes only when something was added. Setting the field to null lets
        // addSubscription start a fresh composite.
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_textbook_category;
    }

    @Override
    public void onLoadingStarted() {
        // Starting a load shows the content area rather than a separate loading state.
        showContent();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
    }

    @Override
    public void addSubscription(Subscription s) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(s);
    }

    @Override
    public void onLoadFailed(String error) {
        // The raw error string becomes the message of a plain Exception passed to the error view.
        showErrorFor(new Exception(error));
    }

    @Override
    public void onCategoriesLoaded(List<GetSubjectCategory.SubjectCategory> list) {
        // Uses the child fragment manager, so the tab fragments belong to this fragment.
        final TabFragmentAdapter adapter = new TabFragmentAdapter(getChildFragmentManager());
        CategorySubjectAlbumFragment fragment;
        for (GetSubjectCategory.SubjectCategory item : list) {
            int type = item.getType();
            // Only category types 1, 2 and 6 get an album tab
            if (type != 1 && type != 2 && type != 6) {
                fragment = null;
            } else {
                fragment = CategorySubjectAlbumFragment.newInstance(item.getId());
            }
            // Skipped categories leave no gap, so tab positions need not match indices in the
            // list.
            if (fragment != null) {
                adapter.addFragment(fragment, item.getName());
            }
        }
        // Each call gives the pager a new adapter, replacing any earlier tabs.
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onMoreCategoriesLoaded(List<GetSubjectCategory.SubjectCategory> list) {
    }

    @Override
    public void onCategoryInfoLoaded(GetSubjectCategory.SubjectCategory subjectCategory) {
        // A null category leaves the title taken from the arguments in place.
        if (subjectCategory != null) {
            setTitleText(subjectCategory.getName());
        }
    }

    @Override
    public void onLastPage() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels pending requests once the view is destroyed.
        clearSubscriptions();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = findChild(R.id.view_pager);
        // Keeps two pages on each side of the current one alive, so nearby tabs are not recreated
        // when swiped.
        viewPager.setOffscreenPageLimit(2);

        tabLayout = findChild(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);

        // getArguments must be non-null here, because both subjectTitle and subjectId are read
        // from it.
        setTitleText(getArguments().getString("subjectTitle"));

        presenter = new SubjectCategoryPresenter(this, this);
        presenter.setCategoryId(getArguments().getString("subjectId"));
        presenter.setPageSize(50);
        presenter.loadCategories();
    }

    @Override
    public int getPlayerGravity() {
        return 1;
    }
}
