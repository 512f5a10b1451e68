/*
 * Receives SubjectCategoryPresenter's results: the category entity, a first page or later pages of
 * subcategories, a last-page signal, and failure messages, which may be null.
 */
package app.presenter;

import com.jaltalor.platform.http.bean.subject.GetSubjectCategory;

import java.util.List;

public interface SubjectCategoryView {
    void onLastPage();

    void onLoadingStarted();

    void onMoreCategoriesLoaded(List<GetSubjectCategory.SubjectCategory> hasMore);

    void onLoadFailed(String msg);

    void onCategoriesLoaded(List<GetSubjectCategory.SubjectCategory> categorys);

    void onCategoryInfoLoaded(GetSubjectCategory.SubjectCategory info);
}
