/*
 * Base fragment for a picture-book subject category page. Once the view exists, it reads the
 * subject title and id from its arguments and builds a SubjectCategoryPresenter, handing it the
 * fragment as both the SubjectCategoryView and the SubscriptionEnable. It then asks for categories
 * in pages of 50. The category-list callbacks are empty here, so subclasses decide how categories
 * appear. This class sets the title from category info, turns load failures into an error view,
 * and holds the subscriptions until the view is destroyed.
 */
package com.ximalaya.ting.kid.fragment.subject.picbook;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import app.presenter.SubjectCategoryPresenter;
import app.presenter.SubjectCategoryView;

import com.jaltalor.platform.http.bean.subject.GetSubjectCategory;
import com.jaltalor.platform.trace.TraceEvent;
import com.jaltalor.platform.trace.TraceReporter;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.SubscriptionEnable;
import com.jaltalor.rxcore.subscriptions.CompositeSubscription;
import com.ximalaya.ting.kid.fragment.SlideTitleFragment;
import com.miroria.pad.tingkid.R;

import java.util.List;

public class PicBookCategoryFragment extends SlideTitleFragment implements SubscriptionEnable, SubjectCategoryView {

    /**
     * Created lazily by addSubscription and dropped by clearSubscriptions, so it is null before
     * the first subscription and after a clear that had work to cancel.
     */
    private CompositeSubscription subscriptions;

    protected SubjectCategoryPresenter presenter;

    /**
     * The composite is only unsubscribed and forgotten when it holds something. An empty composite
     * is kept and reused by the next addSubscription.
     */
    public void clearSubscriptions() {
        if (subscriptions != null && subscriptions.hasSubscriptions()) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
    }

    @Override
    public void onLoadingStarted() {
        // Loading start shows the content area rather than a separate progress state.
        showContent();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
    }

    @Override
    public void addSubscription(Subscription subscription) {
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(subscription);
    }

    @Override
    public void onLoadFailed(String errorMessage) {
        Log.d(logTag, "showLoadFailedView() called with: errorMessage = [" + errorMessage + "]");
        // showErrorFor takes an exception, so the presenter's plain message is wrapped in one.
        showErrorFor(new Exception(errorMessage));
    }

    @Override
    public void onCategoriesLoaded(List<GetSubjectCategory.SubjectCategory> subjectCategories) {

    }

    @Override
    public void onMoreCategoriesLoaded(List<GetSubjectCategory.SubjectCategory> newList) {

    }

    @Override
    public void onLastPage() {

    }

    @Override
    public void onCategoryInfoLoaded(GetSubjectCategory.SubjectCategory category) {
        // A null category leaves the title that onViewCreated took from the subjectTitle argument.
        if (category != null) {
            setTitleText(category.getName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending presenter work is cancelled together with the view.
        clearSubscriptions();
    }

    @Override
    public void onPauseView() {
        super.onPauseView();
        TraceReporter.reportTraceEvent(TraceEvent.PAGE_PIC_BOOK_SUBJECT_CATEGORY);
    }

    @Override
    public void onResumeView() {
        super.onResumeView();
        TraceReporter.reportTraceEventCode(TraceEvent.PAGE_PIC_BOOK_SUBJECT_CATEGORY);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            setTitleText(getArguments().getString("subjectTitle"));
        }
        presenter = new SubjectCategoryPresenter(this, this);
        // Without arguments the presenter keeps whatever category id it starts with, and the load
        // below still runs.
        if (getArguments() != null) {
            presenter.setCategoryId(getArguments().getString("subjectId"));
        }
        presenter.setPageSize(50);
        presenter.loadCategories();
    }

    @Override
    protected boolean isTitleBarEnabled() {
        // The title bar, and the divider below, appear only in landscape.
        return isLandscape();
    }

    @Override
    protected boolean isDividerVisible() {
        return isLandscape();
    }

    @Override
    public int getPlayerGravity() {
        return Gravity.CENTER_HORIZONTAL;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_textbook_category;
    }
}
