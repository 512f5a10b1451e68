/*
 * Supplies course pages to LoadMoreManager's paging through loadPage, using one of two sources
 * chosen by useCourseTab at construction. The recommendation source asks ContentService for a page
 * filtered by category, subject and stage, and keeps each returned page in an in-memory map so a
 * repeated page is served from it. The course-tab source asks by user and age group, both resolved
 * lazily and kept in fields. Both report through onDataLoaded or onLoadFailed and call
 * setHasMore(false) when the list ends.
 */
package com.ximalaya.ting.kid.util;

import com.jaltalor.platform.utils.DensityUtils;
import com.ximalaya.ting.kid.TingApplication;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.account.AgeGroup;
import com.ximalaya.ting.kid.domain.model.account.Child;
import com.ximalaya.ting.kid.domain.model.account.UserId;
import com.ximalaya.ting.kid.domain.model.common.paging.PagingRequest;
import com.ximalaya.ting.kid.domain.model.course.Course;
import com.ximalaya.ting.kid.domain.model.course.CourseTab;
import com.ximalaya.ting.kid.domain.model.course.GrowthCoursePage;
import com.ximalaya.ting.kid.domain.service.AccountService;
import com.ximalaya.ting.kid.domain.service.ContentService;
import com.ximalaya.ting.kid.domain.service.TingService;
import com.ximalaya.ting.kid.domain.service.page.TypedTimePage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseLoadManager extends LoadMoreManager<Course> {

    private final ContentService contentService;
    private final int categoryId;
    private final long subjectId;
    private final long stageId;
    private final boolean useCourseTab;
    /**
     * Holds page lists keyed by the page number each response reports. It lives as long as this
     * manager and is never cleared here.
     */
    private final Map<Integer, List<Course>> courseCache = new HashMap<>();
    /**
     * Resolved on the first course-tab load. It stays null, and is tried again on the next load,
     * when there is no account or no selected child.
     */
    private UserId userId;
    /**
     * Taken from the selected child if there is one, else from the object stored under "stage".
     * Once non-null it is not reread when the child changes.
     */
    private AgeGroup ageGroup;

    public CourseLoadManager(ContentService contentService, int categoryId, long subjectId, long stageId, boolean useCourseTab) {
        this.contentService = contentService;
        this.categoryId = categoryId;
        this.subjectId = subjectId;
        this.stageId = stageId;
        this.useCourseTab = useCourseTab;
    }

    private void loadRecommendPage(int pageId, int pageSize) {
        // A cached page is delivered at once without a request, and hasMore is left as it is.
        List<Course> cachedCourses = courseCache.get(pageId);
        if (!DensityUtils.isEmpty(cachedCourses)) {
            onDataLoaded(cachedCourses);
            return;
        }
        TypedTimePage typedTimePage = new TypedTimePage(categoryId, subjectId, stageId, pageId, pageSize);
        contentService.getRecommendCoursePageContent(typedTimePage, new TingService.CallbackAdapter<GrowthCoursePage>() {
            @Override
            protected void handleError(Throwable t) {
                onLoadFailed(t);
            }

            @Override
            protected void handleSuccess(GrowthCoursePage courseGrowthPage) {
                super.handleSuccess(courseGrowthPage);
                // The list is still delivered when it is the last one or empty; only further loads
                // are stopped.
                if (courseGrowthPage.isLast() || courseGrowthPage.getCourses().size() == 0) {
                    setHasMore(false);
                }
                // Stored under getCurrentPage() rather than pageId, so a later lookup hits only
                // when the server reports the same page number that was requested.
                courseCache.put(courseGrowthPage.getCurrentPage(), courseGrowthPage.getCourses());
                onDataLoaded(courseGrowthPage.getCourses());
            }
        });
    }

    private void loadCourseTab(int pageId, int pageSize) {
        if (userId == null) {
            AccountService accountService = TingApplication.getInstance().getServiceManager().getAccountService();
            Account currentAccount = accountService.getCurrentAccount();
            Child child = accountService.getSelectedChild();
            userId = currentAccount != null && child != null ? new UserId(currentAccount.getId(), child.getId()) : null;
        }
        if (ageGroup == null) {
            Child child = TingApplication.getInstance().getServiceManager().getAccountService().getSelectedChild();
            if (child != null) {
                ageGroup = child.getAgeGroup();
            } else {
                ageGroup = (AgeGroup) TingApplication.getInstance().getDataStore().getObject("stage");
            }
        }
        PagingRequest request = new PagingRequest(pageId, pageSize);
        contentService.getCourseTab(userId, ageGroup, request, new TingService.CallbackAdapter<CourseTab>() {
            @Override
            protected void handleError(Throwable t) {
                onLoadFailed(t);
            }

            @Override
            protected void handleSuccess(CourseTab result) {
                List<Course> courses = result.getRecommendList().getData();
                // Nothing is cached on this path, so each call asks the service again.
                if (courses.isEmpty() || !result.getRecommendList().getPagingInfo().hasNext()) {
                    setHasMore(false);
                }
                onDataLoaded(courses);
            }
        });
    }

    @Override
    protected void loadPage(int pageId, int pageSize) {
        if (useCourseTab) {
            loadCourseTab(pageId, pageSize);
        } else {
            loadRecommendPage(pageId, pageSize);
        }
    }

    /**
     * Identifies the recommendation filter, e.g. category 3, subject 12 and stage 5 give "3_12_5".
     * useCourseTab is not part of the key.
     */
    public String getCacheKey() {
        return categoryId + "_" + subjectId + "_" + stageId;
    }
}
