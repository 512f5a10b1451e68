/*
 * Loads one page of subject categories for a category id and routes the outcome to a
 * SubjectCategoryView. The view gets the category's own entity, then either a first page or
 * further pages, a last-page signal, or a failure. Subscriptions are handed to the
 * SubscriptionEnable supplied by the owner.
 */
package app.presenter;

import app.service.ServiceFactory;

import com.jaltalor.platform.http.bean.subject.GetSubjectCategory;
import com.jaltalor.rxcore.Observer;
import com.jaltalor.rxcore.Subscription;
import com.jaltalor.rxcore.common.SubscriptionEnable;

public class SubjectCategoryPresenter{

    private String categoryId;
    /**
     * Defaults to 15 items per page. pageNo starts at 1, and no method here changes it.
     */
    private int pageSize = 15;
    private int pageNo = 1;
    private SubjectCategoryView view;
    private SubscriptionEnable subscriptions;

    public SubjectCategoryPresenter(SubscriptionEnable subscriptions, SubjectCategoryView view) {
        this.subscriptions = subscriptions;
        this.view = view;
    }

    /**
     * categoryId is sent as last set, or null if setCategoryId was never called.
     */
    public void loadCategories() {
        Subscription subscription = ServiceFactory.getFeatureApi()
                .getSubjectCategory(categoryId,pageNo,pageSize)
                .subscribeOnMainUI(new Observer<GetSubjectCategory>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(GetSubjectCategory getSubjectCategory) {
                        if (getSubjectCategory.hasSuccess()) {
                            view.onLoadingStarted();
                            view.onCategoryInfoLoaded(getSubjectCategory.getResult().getEntity());
                            GetSubjectCategory.Page page = getSubjectCategory.getResult().getPage();
                            // Whether the list replaces or appends follows the page number the
                            // server returns, not the one requested.
                            if (page.getPageNo() == 1) {
                                if (page.getList() != null) {
                                    view.onCategoriesLoaded(page.getList());
                                }
                            } else  {
                                if (page.getList() != null) {
                                    view.onMoreCategoriesLoaded(page.getList());
                                }
                            }
                            // For example, pageNo 3 with totalPage 3 calls onLastPage after that
                            // page is delivered; any other pair does not.
                            if (page.getPageNo() == page.getTotalPage()) {
                                view.onLastPage();
                            }
                        } else {
                            view.onLoadFailed(getSubjectCategory.getMsg());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Transport errors reach the view with a null message, while server
                        // failures forward getMsg.
                        view.onLoadFailed(null);
                    }
                });
        subscriptions.addSubscription(subscription);
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
